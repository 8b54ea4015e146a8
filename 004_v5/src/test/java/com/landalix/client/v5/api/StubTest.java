package com.landalix.client.v5.api;

import com.landalix.client.v4.GsonObjectMapper;
import com.landalix.client.v4.model.AccountRequest;
import com.landalix.client.v4.model.CategoryRequest;
import com.landalix.client.v4.model.ProductRequest;
import com.landalix.client.v4.model.UserRequest;
import com.landalix.client.v5.ApiClient;
import com.landalix.client.v5.model.BrandRequest;
import com.landalix.stub.StubServer;

import io.restassured.builder.RequestSpecBuilder;
import io.restassured.config.ObjectMapperConfig;
import io.restassured.config.RestAssuredConfig;

import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts a new API stand-in for each test and joins the v5 client to it as a caller does, through
 * ApiClient with a supplier aimed at the stand-in and the Gson mapper of Config's default.
 */
abstract class StubTest {

    StubServer server;
    ApiClient api;

    @BeforeEach
    void startStub() {
        server = StubServer.start(0, false);
        api = ApiClient.api(ApiClient.Config.apiConfig().reqSpecSupplier(this::spec));
    }

    @AfterEach
    void stopStub() {
        server.stop();
    }

    RequestSpecBuilder spec() {
        return new RequestSpecBuilder().setBaseUri("http://localhost:" + server.port())
                .setConfig(RestAssuredConfig.config().objectMapperConfig(ObjectMapperConfig.objectMapperConfig()
                        .defaultObjectMapper(GsonObjectMapper.gson())));
    }

    static Consumer<RequestSpecBuilder> bearer(String token) {
        return spec -> spec.addHeader("Authorization", "Bearer " + token);
    }

    /** Registers a user and logs in; returns the access token. */
    String token(String email) {
        api.user().storeUser().body(new UserRequest().firstName("Ann").lastName("Lee").country("NL").email(email)
                .password("secret1")).respSpec(r -> r.expectStatusCode(201)).execute(r -> r);
        return api.user().loginCustomer().body(new AccountRequest().email(email).password("secret1"))
                .executeAs(r -> r).getAccessToken();
    }

    /** Stores a product of a new brand and category. */
    int product(String name, double price) {
        int brand = api.brand().storeBrand().body(new BrandRequest().name(name + " Co").slug(name.toLowerCase() + "-co"))
                .executeAs(r -> r).getId();
        int category = api.category().storeCategory()
                .body(new CategoryRequest().name(name + "s").slug(name.toLowerCase() + "s")).executeAs(r -> r).getId();
        return api.product().storeProduct().body(new ProductRequest().name(name).price(price).brandId(brand)
                .categoryId(category)).respSpec(r -> r.expectStatusCode(201)).executeAs(r -> r).getId();
    }
}
