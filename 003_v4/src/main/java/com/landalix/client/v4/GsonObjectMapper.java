package com.landalix.client.v4;

import com.google.gson.Gson;

import io.restassured.mapper.ObjectMapper;
import io.restassured.mapper.ObjectMapperDeserializationContext;
import io.restassured.mapper.ObjectMapperSerializationContext;

/**
 * The object mapper that ApiClient.Config hands to RestAssured: request and response bodies go
 * through a plain Gson, and the models' SerializedName annotations carry the JSON names.
 */
public class GsonObjectMapper implements ObjectMapper {

  private final Gson gson = new Gson();

  public static GsonObjectMapper gson() {
    return new GsonObjectMapper();
  }

  @Override
  public Object deserialize(ObjectMapperDeserializationContext context) {
    return gson.fromJson(context.getDataToDeserialize().asString(), context.getType());
  }

  @Override
  public Object serialize(ObjectMapperSerializationContext context) {
    return gson.toJson(context.getObjectToSerialize());
  }
}
