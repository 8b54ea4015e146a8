/*
 * Hands out per-resource API objects that all build their requests from one request-spec supplier
 * held in a Config. Config starts with a supplier that sets the base URI and a default object
 * mapper, and reqSpecSupplier can replace it. Each accessor call creates a fresh API object from
 * whatever supplier the Config holds at that moment.
 */
package com.landalix.client.v4;

import com.landalix.client.v4.api.BrandApi;
import com.landalix.client.v4.api.CategoryApi;
import com.landalix.client.v4.api.ContactApi;
import com.landalix.client.v4.api.FavoriteApi;
import com.landalix.client.with_bugs.api.ImageApi;
import com.landalix.client.v4.api.InvoiceApi;
import com.landalix.client.v4.api.PaymentApi;
import com.landalix.client.v4.api.ProductApi;
import com.landalix.client.v4.api.UserApi;

import io.restassured.builder.RequestSpecBuilder;
import io.restassured.config.ObjectMapperConfig;
import io.restassured.config.RestAssuredConfig;

import java.util.function.Supplier;

public class ApiClient {

  public static final String BASE_URI = "https://api-v4.landalix.com";

  /**
   * Read on every accessor call rather than copied, so changing the supplier on this Config later
   * also changes the API objects handed out afterwards.
   */
  protected final Config config;

  protected ApiClient(Config config) {
    this.config = config;
  }

  public static ApiClient api(Config config) {
    return new ApiClient(config);
  }

  /**
   * Returns a new BrandApi on each call, so a customizer set through its reqSpec method applies
   * only to that instance and not to later brand() results.
   */
  public BrandApi brand() {
    return BrandApi.brand(config.reqSpecSupplier);
  }

  public CategoryApi category() {
    return CategoryApi.category(config.reqSpecSupplier);
  }

  public ContactApi contact() {
    return ContactApi.contact(config.reqSpecSupplier);
  }

  public FavoriteApi favorite() {
    return FavoriteApi.favorite(config.reqSpecSupplier);
  }

  public ImageApi image() {
    return ImageApi.image(config.reqSpecSupplier);
  }

  public InvoiceApi invoice() {
    return InvoiceApi.invoice(config.reqSpecSupplier);
  }

  public PaymentApi payment() {
    return PaymentApi.payment(config.reqSpecSupplier);
  }

  public ProductApi product() {
    return ProductApi.product(config.reqSpecSupplier);
  }

  public UserApi user() {
    return UserApi.user(config.reqSpecSupplier);
  }

  public static class Config {

    /**
     * Builds a new RequestSpecBuilder on each get, so every operation mutates its own builder and
     * path params or bodies cannot carry over between operations.
     */
    protected Supplier<RequestSpecBuilder> reqSpecSupplier = () -> new RequestSpecBuilder()
        .setBaseUri(BASE_URI)
        .setConfig(RestAssuredConfig.config()
            .objectMapperConfig(ObjectMapperConfig.objectMapperConfig()
                .defaultObjectMapper(GsonObjectMapper.gson())));

    /**
     * Replaces the default supplier entirely, so the base URI and object mapper set there are lost
     * unless the new supplier sets them too.
     */
    public Config reqSpecSupplier(Supplier<RequestSpecBuilder> supplier) {
      this.reqSpecSupplier = supplier;
      return this;
    }

    public static Config apiConfig() {
      return new Config();
    }
  }
}
