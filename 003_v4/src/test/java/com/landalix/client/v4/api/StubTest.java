/*
 * Base class for the client tests. Before each test it starts a new StubServer and builds an
 * ApiClient against it, and after each test it stops that server, so nothing stored leaks from one
 * test into the next. Its helpers register and log in a user, or store a brand, category or
 * product, and return the token or new id that later calls need.
 */
package com.landalix.client.v4.api;

import com.landalix.client.v4.ApiClient;
import com.landalix.client.v4.GsonObjectMapper;
import com.landalix.client.v4.model.AccountRequest;
import com.landalix.client.v4.model.BrandRequest;
import com.landalix.client.v4.model.CategoryRequest;
import com.landalix.client.v4.model.ProductRequest;
import com.landalix.client.v4.model.UserRequest;
import com.landalix.stub.StubServer;

import io.restassured.builder.RequestSpecBuilder;
import io.restassured.config.ObjectMapperConfig;
import io.restassured.config.RestAssuredConfig;

import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts a new API stand-in for each test and joins the client to it as a caller does, through
 * ApiClient with a supplier aimed at the stand-in and the Gson mapper of Config's default.
 */
abstract class StubTest {

  StubServer server;
  ApiClient api;

  @BeforeEach
  void startStub() {
    // The base URI is built from server.port(), not from the 0 passed here.
    server = StubServer.start(0, false);
    // The supplier is called once for each operation made, as the getAllOperations test checks.
    api = ApiClient.api(ApiClient.Config.apiConfig().reqSpecSupplier(this::spec));
  }

  @AfterEach
  void stopStub() {
    server.stop();
  }

  RequestSpecBuilder spec() {
    // Setting Gson as the default object mapper makes both request bodies and responses use the
    // SerializedName keys of the model classes.
    return new RequestSpecBuilder().setBaseUri("http://localhost:" + server.port())
        .setConfig(RestAssuredConfig.config().objectMapperConfig(ObjectMapperConfig.objectMapperConfig()
            .defaultObjectMapper(GsonObjectMapper.gson())));
  }

  static Consumer<RequestSpecBuilder> bearer(String token) {
    // Returned as a consumer so it can be passed to the reqSpec of one operation or of a whole
    // group.
    return spec -> spec.addHeader("Authorization", "Bearer " + token);
  }

  static UserRequest user(String email) {
    // token() logs in with this same fixed password, so a change here must be matched there.
    return new UserRequest().firstName("Ann").lastName("Lee").email(email).password("secret1");
  }

  /** Registers a user and logs in; returns the access token. */
  String token(String email) {
    // Registration must answer 201 before the login; the expectation makes a failure throw here
    // rather than at login.
    api.user().storeUser().body(user(email)).respSpec(r -> r.expectStatusCode(201)).execute(r -> r);
    return api.user().loginCustomer().body(new AccountRequest().email(email).password("secret1"))
        .executeAs(r -> r).getAccessToken();
  }

  int brand(String name) {
    // The slug is the lower-cased name; for example, Tools gives tools.
    return api.brand().storeBrand().body(new BrandRequest().name(name).slug(name.toLowerCase()))
        .executeAs(r -> r).getId();
  }

  int category(String name, Integer parentId) {
    return api.category().storeCategory()
        .body(new CategoryRequest().name(name).slug(name.toLowerCase()).parentId(parentId)).executeAs(r -> r).getId();
  }

  int product(String name, double price, boolean rental, int brandId, int categoryId) {
    // Expects 201, so a rejected product fails here with the real status.
    return api.product().storeProduct().body(new ProductRequest().name(name).price(price).isRental(rental)
        .brandId(brandId).categoryId(categoryId)).respSpec(r -> r.expectStatusCode(201)).executeAs(r -> r).getId();
  }
}
