/*
 * Runs a short shop session against a live server, taking the base URI from the first argument if
 * one is given, and prints each answer as JSON. All clients, though they come from several client
 * packages, share one spec supplier configured with a Gson object mapper. Ids read from earlier
 * answers feed later requests: the brand and category go into the product, the product into the
 * invoice, and the invoice id into the read-back. The login token is added by hand as a bearer
 * header to the calls that need a user.
 */
package com.landalix.example;

import com.google.gson.Gson;
import com.landalix.client.api.ProductApi;
import com.landalix.client.v3.api.InvoiceApi;
import com.landalix.client.v3.model.InvoiceItemRequest;
import com.landalix.client.v3.model.InvoiceRequest;
import com.landalix.client.v4.GsonObjectMapper;
import com.landalix.client.v4.model.AccountRequest;
import com.landalix.client.v4.model.CategoryRequest;
import com.landalix.client.v4.model.ProductRequest;
import com.landalix.client.v4.model.UserRequest;
import com.landalix.client.v5.ApiClient;
import com.landalix.client.v5.model.BrandRequest;

import io.restassured.builder.RequestSpecBuilder;
import io.restassured.config.ObjectMapperConfig;
import io.restassured.config.RestAssuredConfig;

import java.util.List;
import java.util.function.Supplier;

/**
 * What a new user does against a running API server, by default http://localhost:8091: through
 * the v5 ApiClient register, log in and read "me", then store a brand, a category and a product;
 * list the products through 001's ProductApi; store an invoice through 002's InvoiceApi and read
 * it back. Prints what each step answered.
 */
public class ShopExample {

    private static final Gson GSON = new Gson();

    public static void main(String[] args) {
        String baseUri = args.length > 0 ? args[0] : "http://localhost:8091";
        // A supplier, so each operation gets a new builder. The Gson mapper set here is what REST
        // Assured uses to turn model objects into JSON bodies, and answers back into objects, for
        // every client that uses this supplier.
        Supplier<RequestSpecBuilder> spec = () -> new RequestSpecBuilder().setBaseUri(baseUri)
                .setConfig(RestAssuredConfig.config().objectMapperConfig(ObjectMapperConfig.objectMapperConfig()
                        .defaultObjectMapper(GsonObjectMapper.gson())));
        ApiClient api = ApiClient.api(ApiClient.Config.apiConfig().reqSpecSupplier(spec));

        // The time in milliseconds makes the address new on each run, so a second run against the
        // same server does not register the same address twice.
        String email = "ann." + System.currentTimeMillis() + "@example.com";
        print("Registered", api.user().storeUser().body(new UserRequest().firstName("Ann").lastName("Lee")
                .country("NL").email(email).password("secret1")).executeAs(r -> r));
        String token = api.user().loginCustomer().body(new AccountRequest().email(email).password("secret1"))
                .executeAs(r -> r).getAccessToken();
        print("Logged in as", api.user().getCurrentCustomerInfo()
                .reqSpec(s -> s.addHeader("Authorization", "Bearer " + token)).executeAs(r -> r));

        int brand = print("Stored brand", api.brand().storeBrand()
                .body(new BrandRequest().name("Acme").slug("acme")).executeAs(r -> r)).getId();
        int category = print("Stored category", api.category().storeCategory()
                .body(new CategoryRequest().name("Hammers").slug("hammers")).executeAs(r -> r)).getId();
        int product = print("Stored product", api.product().storeProduct().body(new ProductRequest()
                .name("Claw Hammer").price(12.5).brandId(brand).categoryId(category)).executeAs(r -> r)).getId();

        print("Products (001)", ProductApi.product(spec).getProducts().executeAs(r -> r));

        // Invoices belong to the logged-in user, so the whole group carries the token.
        InvoiceApi invoices = InvoiceApi.invoice(spec).reqSpec(s -> s.addHeader("Authorization", "Bearer " + token));
        int invoice = print("Stored invoice (002)", invoices.storeInvoice().body(new InvoiceRequest()
                .billingAddress("Main Street 1").billingCity("Utrecht").billingCountry("NL")
                .paymentMethod("bank-transfer")
                .invoiceItems(List.of(new InvoiceItemRequest().productId(product).quantity(2)))).executeAs(r -> r)).getId();
        print("Read back invoice (002)", invoices.getInvoice().invoiceIdPath(invoice).executeAs(r -> r));
    }

    /**
     * Returns the answer unchanged, so a call can be printed and its id read in one expression.
     */
    private static <T> T print(String step, T answer) {
        System.out.println(step + ": " + GSON.toJson(answer));
        return answer;
    }
}
