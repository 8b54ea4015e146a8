/*
 * Builds per-resource API objects that all draw their requests from one request-specification
 * supplier held in a Config. Each accessor reads config.reqSpecSupplier at call time and passes it
 * to that resource's static factory. The shown brand API calls the supplier once per operation.
 * Config starts with a supplier that sets the base URI and Gson mapping. Callers can swap the
 * supplier before or after creating the client; later accessor calls see the change.
 */
package com.landalix.client.v5;

import com.landalix.client.v4.GsonObjectMapper;
import com.landalix.client.v5.api.BrandApi;
import com.landalix.client.v5.api.CartApi;
import com.landalix.client.v4.api.CategoryApi;
import com.landalix.client.with_bugs.api.ContactApi;
import com.landalix.client.v4.api.FavoriteApi;
import com.landalix.client.with_bugs.api.ImageApi;
import com.landalix.client.v5.api.InvoiceApi;
import com.landalix.client.v4.api.PaymentApi;
import com.landalix.client.v4.api.ProductApi;
import com.landalix.client.with_bugs.api.ReportApi;
import com.landalix.client.v5.api.TotpApi;
import com.landalix.client.v4.api.UserApi;

import io.restassured.builder.RequestSpecBuilder;
import io.restassured.config.ObjectMapperConfig;
import io.restassured.config.RestAssuredConfig;

import java.util.function.Supplier;

public class ApiClient {

    /**
     * Used only by the default supplier in Config; a replacement supplier must set its own base
     * URI.
     */
    public static final String BASE_URI = "https://api.landalix.com";

    protected final Config config;

    /**
     * Protected so instances come from api(...) or a subclass; the Config is held by reference,
     * not copied.
     */
    protected ApiClient(Config config) {
        this.config = config;
    }

    /**
     * Config.apiConfig() gives the default setup, e.g. api(apiConfig()).
     */
    public static ApiClient api(Config config) {
        return new ApiClient(config);
    }

    public BrandApi brand() {
        return BrandApi.brand(config.reqSpecSupplier);
    }

    public CartApi cart() {
        return CartApi.cart(config.reqSpecSupplier);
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

    public ReportApi report() {
        return ReportApi.report(config.reqSpecSupplier);
    }

    public TotpApi totp() {
        return TotpApi.totp(config.reqSpecSupplier);
    }

    public UserApi user() {
        return UserApi.user(config.reqSpecSupplier);
    }

    public static class Config {

        /**
         * Each get() returns a new builder with BASE_URI and Gson as the default object mapper,
         * used both to serialize bodies and for Response.as(...).
         */
        protected Supplier<RequestSpecBuilder> reqSpecSupplier = () ->
            new RequestSpecBuilder()
                .setBaseUri(BASE_URI)
                .setConfig(RestAssuredConfig.config()
                    .objectMapperConfig(ObjectMapperConfig.objectMapperConfig()
                        .defaultObjectMapper(GsonObjectMapper.gson())));

        /**
         * Replaces the default supplier outright, dropping its base URI and Gson settings unless
         * the new supplier sets them too.
         */
        public ApiClient.Config reqSpecSupplier(Supplier<RequestSpecBuilder> supplier) {
            this.reqSpecSupplier = supplier;
            return this;
        }

        public static Config apiConfig() {
            return new Config();
        }

    }

}
