/*
 * A base for API tests. It starts a new StubServer before each test and stops it after, and offers
 * static helpers that build request specs and store brands and categories. The server is held in a
 * static field, so static helpers passed as StubTest::spec can reach the current test's server.
 */
package com.landalix.client.api;

import com.landalix.client.model.CategoryRequest;
import com.landalix.stub.StubServer;

import io.restassured.builder.RequestSpecBuilder;
import io.restassured.http.ContentType;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import static io.restassured.RestAssured.given;

/**
 * Starts a new API stand-in for each test. Brands are made with plain RestAssured calls, since
 * this client has no brand group.
 */
abstract class StubTest {

  /**
   * Replaced before each test. The static helpers read it, so they always target the server of the
   * running test.
   */
  static StubServer server;

  @BeforeEach
  void startStub() {
    // The port 0 here is matched by port(), read later in spec, so requests use whatever port the
    // server reports.
    server = StubServer.start(0, false);
  }

  @AfterEach
  void stopStub() {
    server.stop();
  }

  /**
   * A new builder on each call, so one operation's headers or body never leak into another's.
   */
  static RequestSpecBuilder spec() {
    return new RequestSpecBuilder().setBaseUri("http://localhost:" + server.port());
  }

  /**
   * Posts the brand as a plain JSON map, with the slug lowercased from the name. It fails unless
   * the answer is 201, then extracts the new id.
   */
  static int brand(String name) {
    return given().spec(spec().build()).contentType(ContentType.JSON)
        .body(Map.of("name", name, "slug", name.toLowerCase()))
        .post("/brands").then().statusCode(201).extract().path("id");
  }

  /**
   * Same slug rule as brand. A null parentId stores a top-level category.
   */
  static int category(String name, Integer parentId) {
    return CategoryApi.category(StubTest::spec).storeCategory()
        .body(new CategoryRequest().name(name).slug(name.toLowerCase()).parentId(parentId))
        .executeAs(r -> r).getId();
  }
}
