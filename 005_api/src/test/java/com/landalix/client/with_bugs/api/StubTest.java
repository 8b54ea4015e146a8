/*
 * Shared base for these client tests: before each test it starts a StubServer on a free port with
 * its withBugs flag set, and stops it afterwards, so no state carries over between tests. Its
 * helpers build request specs that point at that port, and create users, brands, categories and
 * products through the client, returning their ids or tokens.
 */
package com.landalix.client.with_bugs.api;

import com.landalix.client.with_bugs.model.AccountRequest;
import com.landalix.client.with_bugs.model.BrandRequest;
import com.landalix.client.with_bugs.model.CategoryRequest;
import com.landalix.client.with_bugs.model.ProductRequest;
import com.landalix.client.with_bugs.model.UserRequest;
import com.landalix.stub.StubServer;

import io.restassured.builder.RequestSpecBuilder;

import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts a new API stand-in (with its --with-bugs user search) for each test, and makes the
 * users, brands, categories and products that the tests need through this client.
 */
abstract class StubTest {

    /**
     * Static so that the static spec() method can reach the running server; it is reassigned
     * before each test.
     */
    static StubServer server;

    @BeforeEach
    void startStub() {
        server = StubServer.start(0, true);
    }

    @AfterEach
    void stopStub() {
        server.stop();
    }

    /**
     * Reads the port on every call, so it only works while a test's server is running.
     */
    static RequestSpecBuilder spec() {
        return new RequestSpecBuilder().setBaseUri("http://localhost:" + server.port());
    }

    static Consumer<RequestSpecBuilder> bearer(String token) {
        return spec -> spec.addHeader("Authorization", "Bearer " + token);
    }

    /**
     * Every user gets the same names and password. token() and the tests that log in again rely on
     * the password "secret1", and the stub refuses a repeated email, so each email can be used
     * only once per test.
     */
    static UserRequest user(String email, String country) {
        return new UserRequest().firstName("Ann").lastName("Lee").country(country).email(email).password("secret1");
    }

    /** Registers a user and logs in; returns the access token. */
    static String token(String email, String country) {
        UserApi users = UserApi.user(StubTest::spec);
        // Expecting 201 here makes a failed registration, such as a repeated email, fail at this
        // call rather than later at login.
        users.storeUser().body(user(email, country)).respSpec(r -> r.expectStatusCode(201)).execute(r -> r);
        return users.loginCustomer().body(new AccountRequest().email(email).password("secret1"))
                .executeAs(r -> r).getAccessToken();
    }

    static int brand(String name) {
        return BrandApi.brand(StubTest::spec).storeBrand()
                .body(new BrandRequest().name(name).slug(name.toLowerCase())).executeAs(r -> r).getId();
    }

    /**
     * A null parentId makes a top-level category.
     */
    static int category(String name, Integer parentId) {
        return CategoryApi.category(StubTest::spec).storeCategory()
                .body(new CategoryRequest().name(name).slug(name.toLowerCase()).parentId(parentId))
                .executeAs(r -> r).getId();
    }

    static int product(String name, double price, boolean rental, int brandId, int categoryId) {
        return ProductApi.product(StubTest::spec).storeProduct()
                .body(new ProductRequest().name(name).price(price).isRental(rental).brandId(brandId).categoryId(categoryId))
                .respSpec(r -> r.expectStatusCode(201)).executeAs(r -> r).getId();
    }
}
