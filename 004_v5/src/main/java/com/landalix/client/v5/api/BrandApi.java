/*
 * Wraps the brand endpoints as one operation object per HTTP call, configured fluently and then
 * run through RestAssured. For each operation, BrandApi takes a fresh RequestSpecBuilder from the
 * supplier, applies the optional API-wide customizer, and passes the builder to the operation's
 * constructor, which sets Accept and, for calls with a body, Content-Type. Callers then set path,
 * query and body values and may adjust the request and response specs. Finally they call execute
 * with a handler over the raw Response, or executeAs to map the body into a model type. Each
 * operation changes only its own builder, so one instance describes one request.
 */
package com.landalix.client.v5.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.v5.model.BrandRequest;
import com.landalix.client.v5.model.BrandResponse;
import com.landalix.client.v5.model.UpdateResponse;

import io.restassured.RestAssured;
import io.restassured.builder.RequestSpecBuilder;
import io.restassured.builder.ResponseSpecBuilder;
import io.restassured.http.Method;
import io.restassured.response.Response;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;

import static java.util.Objects.nonNull;

public class BrandApi {

    /**
     * Called once per operation created; if it returned the same builder every time, settings from
     * different operations would pile up on it.
     */
    private Supplier<RequestSpecBuilder> reqSpecSupplier;
    /**
     * Null until reqSpec(...) is called; createReqSpec skips it while null.
     */
    private Consumer<RequestSpecBuilder> reqSpecCustomizer;

    private BrandApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        this.reqSpecSupplier = reqSpecSupplier;
    }

    public static BrandApi brand(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        return new BrandApi(reqSpecSupplier);
    }

    /**
     * The customizer runs before the operation constructor sets its headers, so header settings
     * made here come earlier than the operation's own.
     */
    private RequestSpecBuilder createReqSpec() {
        RequestSpecBuilder reqSpec = reqSpecSupplier.get();
        if (nonNull(reqSpecCustomizer)) {
            reqSpecCustomizer.accept(reqSpec);
        }
        return reqSpec;
    }

    /**
     * Creates seven new operations, each on its own builder with the current customizer applied;
     * the list is fixed-size.
     */
    public List<Oper> getAllOperations() {
        return Arrays.asList(
            deleteBrand(),
            getBrand(),
            getBrands(),
            patchBrand(),
            searchBrand(),
            storeBrand(),
            updateBrand()
        );
    }

    /**
     * Delete brand
     */
    public DeleteBrandOper deleteBrand() {
        // Each call yields a new operation; path parameters and customizations made on it stay
        // with that instance.
        return new DeleteBrandOper(
            createReqSpec()
        );
    }

    /**
     * Get a brand by id
     */
    public GetBrandOper getBrand() {
        return new GetBrandOper(
            createReqSpec()
        );
    }

    /**
     * Get all brands
     */
    public GetBrandsOper getBrands() {
        return new GetBrandsOper(
            createReqSpec()
        );
    }

    /**
     * Update a brand partially
     */
    public PatchBrandOper patchBrand() {
        return new PatchBrandOper(
            createReqSpec()
        );
    }

    /**
     * Search brands
     */
    public SearchBrandOper searchBrand() {
        return new SearchBrandOper(
            createReqSpec()
        );
    }

    /**
     * Create a new brand
     */
    public StoreBrandOper storeBrand() {
        return new StoreBrandOper(
            createReqSpec()
        );
    }

    /**
     * Update a brand
     */
    public UpdateBrandOper updateBrand() {
        return new UpdateBrandOper(
            createReqSpec()
        );
    }

    /**
     * Only operations created after this call get the customizer. It replaces any earlier one
     * rather than chaining, and passing null turns it off through the nonNull check.
     */
    public BrandApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        this.reqSpecCustomizer = reqSpecCustomizer;
        return this;
    }

    /**
     * DELETE /brands/{brandId}; offers no executeAs, so the handler of execute decides what to
     * return.
     */
    public static class DeleteBrandOper implements Oper {

        public final static Method REQ_METHOD = Method.DELETE;
        /**
         * The {brandId} placeholder gets its value from brandIdPath, which should be called before
         * execute.
         */
        public final static String REQ_URI = "/brands/{brandId}";

        public final static String BRAND_ID_PATH = "brandId";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Takes over the given builder. The response spec starts empty, so no status or body
         * expectations are checked unless respSpec adds them.
         */
        public DeleteBrandOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            this.reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            // Both specs are built here, at execution time, so any path, body or spec changes made
            // before this call take effect. Response expectations are checked as the request runs,
            // and whatever the handler returns is passed back.
            return handler.apply(RestAssured.given()
                .spec(reqSpec.build())
                .expect()
                .spec(respSpec.build())
                .when()
                .request(REQ_METHOD, REQ_URI));
        }

        /**
         * Set value for the 'brandId' path parameter of this request
         */
        public DeleteBrandOper brandIdPath(Object brandId) {
            reqSpec.addPathParam(BRAND_ID_PATH, brandId);
            return this;
        }

        /**
         * Customize the request specification of this request
         */
        public DeleteBrandOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            // Applies the customizer at once to this operation's builder, unlike BrandApi.reqSpec,
            // which stores it for operations created later.
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        /**
         * Customize the response specification of this request
         */
        public DeleteBrandOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            // Expectations added here, for example a status code, are verified during execute
            // before the handler sees the response.
            respSpecCustomizer.accept(respSpec);
            return this;
        }

    }

    /**
     * GET /brands/{brandId}; executeAs maps the body to one BrandResponse.
     */
    public static class GetBrandOper implements Oper {

        public final static Method REQ_METHOD = Method.GET;
        public final static String REQ_URI = "/brands/{brandId}";

        public final static String BRAND_ID_PATH = "brandId";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public GetBrandOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            this.reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given()
                .spec(reqSpec.build())
                .expect()
                .spec(respSpec.build())
                .when()
                .request(REQ_METHOD, REQ_URI));
        }

        /**
         * The handler must return a Response, for example the identity or one that runs assertions
         * first. Its body is then read with the builder's object mapper, Gson under the default
         * Config.
         */
        public BrandResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<BrandResponse>() {}.getType();
            return execute(handler).as(type);
        }

        /**
         * Set value for the 'brandId' path parameter of this request
         */
        public GetBrandOper brandIdPath(Object brandId) {
            // Without this call the {brandId} placeholder in REQ_URI has no value.
            reqSpec.addPathParam(BRAND_ID_PATH, brandId);
            return this;
        }

        /**
         * Customize the request specification of this request
         */
        public GetBrandOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        /**
         * Customize the response specification of this request
         */
        public GetBrandOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }

    }

    /**
     * GET /brands with no path or query parameters of its own; extra ones can be added through
     * reqSpec.
     */
    public static class GetBrandsOper implements Oper {

        public final static Method REQ_METHOD = Method.GET;
        public final static String REQ_URI = "/brands";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public GetBrandsOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            this.reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given()
                .spec(reqSpec.build())
                .expect()
                .spec(respSpec.build())
                .when()
                .request(REQ_METHOD, REQ_URI));
        }

        public List<BrandResponse> executeAs(Function<Response, Response> handler) {
            // The anonymous TypeToken subclass keeps the List<BrandResponse> element type, which a
            // plain class literal would lose to erasure.
            Type type = new TypeToken<List<BrandResponse>>() {}.getType();
            return execute(handler).as(type);
        }

        /**
         * Customize the request specification of this request
         */
        public GetBrandsOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        /**
         * Customize the response specification of this request
         */
        public GetBrandsOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }

    }

    /**
     * PATCH /brands/{brandId}; sends a BrandRequest body and maps the reply to UpdateResponse.
     */
    public static class PatchBrandOper implements Oper {

        public final static Method REQ_METHOD = Method.PATCH;
        public final static String REQ_URI = "/brands/{brandId}";

        public final static String BRAND_ID_PATH = "brandId";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public PatchBrandOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            // The JSON content type makes the body object be serialized as JSON by the configured
            // mapper.
            this.reqSpec.setContentType("application/json");
            this.reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given()
                .spec(reqSpec.build())
                .expect()
                .spec(respSpec.build())
                .when()
                .request(REQ_METHOD, REQ_URI));
        }

        /**
         * Maps the reply to UpdateResponse rather than BrandResponse, the same as the PUT
         * operation.
         */
        public UpdateResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<UpdateResponse>() {}.getType();
            return execute(handler).as(type);
        }

        public PatchBrandOper body(@Nonnull BrandRequest brandRequest) {
            reqSpec.setBody(brandRequest);
            return this;
        }

        /**
         * Set value for the 'brandId' path parameter of this request
         */
        public PatchBrandOper brandIdPath(Object brandId) {
            reqSpec.addPathParam(BRAND_ID_PATH, brandId);
            return this;
        }

        /**
         * Customize the request specification of this request
         */
        public PatchBrandOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        /**
         * Customize the response specification of this request
         */
        public PatchBrandOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }

    }

    /**
     * GET /brands/search, taking the search terms as the q query parameter.
     */
    public static class SearchBrandOper implements Oper {

        public final static Method REQ_METHOD = Method.GET;
        public final static String REQ_URI = "/brands/search";

        public final static String Q_QUERY = "q";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public SearchBrandOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            this.reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given()
                .spec(reqSpec.build())
                .expect()
                .spec(respSpec.build())
                .when()
                .request(REQ_METHOD, REQ_URI));
        }

        /**
         * Maps the reply to a list, the same shape as GetBrandsOper.
         */
        public List<BrandResponse> executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<List<BrandResponse>>() {}.getType();
            return execute(handler).as(type);
        }

        /**
         * Set values for the 'q' query parameter of this request
         */
        public SearchBrandOper qQuery(Object... q) {
            // Each argument becomes a separate q value, e.g. qQuery("a", "b") sends q=a&q=b.
            reqSpec.addQueryParam(Q_QUERY, q);
            return this;
        }

        /**
         * Customize the request specification of this request
         */
        public SearchBrandOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        /**
         * Customize the response specification of this request
         */
        public SearchBrandOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }

    }

    /**
     * POST /brands; needs no path parameter and maps the created brand to BrandResponse.
     */
    public static class StoreBrandOper implements Oper {

        public final static Method REQ_METHOD = Method.POST;
        public final static String REQ_URI = "/brands";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public StoreBrandOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            // The JSON content type lets the BrandRequest from body(...) be serialized as JSON.
            this.reqSpec.setContentType("application/json");
            this.reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given()
                .spec(reqSpec.build())
                .expect()
                .spec(respSpec.build())
                .when()
                .request(REQ_METHOD, REQ_URI));
        }

        /**
         * Maps the body straight to BrandResponse, unlike the PUT and PATCH operations, which
         * return UpdateResponse.
         */
        public BrandResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<BrandResponse>() {}.getType();
            return execute(handler).as(type);
        }

        /**
         * Stores the body for serialization at execute; without it the POST is sent with no body.
         */
        public StoreBrandOper body(@Nonnull BrandRequest brandRequest) {
            reqSpec.setBody(brandRequest);
            return this;
        }

        /**
         * Customize the request specification of this request
         */
        public StoreBrandOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        /**
         * Customize the response specification of this request
         */
        public StoreBrandOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }

    }

    /**
     * PUT /brands/{brandId}; same inputs and result type as PatchBrandOper, differing only in HTTP
     * method.
     */
    public static class UpdateBrandOper implements Oper {

        public final static Method REQ_METHOD = Method.PUT;
        public final static String REQ_URI = "/brands/{brandId}";

        public final static String BRAND_ID_PATH = "brandId";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public UpdateBrandOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            this.reqSpec.setContentType("application/json");
            this.reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given()
                .spec(reqSpec.build())
                .expect()
                .spec(respSpec.build())
                .when()
                .request(REQ_METHOD, REQ_URI));
        }

        /**
         * The handler runs before mapping, so a failed check in it stops the conversion to
         * UpdateResponse.
         */
        public UpdateResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<UpdateResponse>() {}.getType();
            return execute(handler).as(type);
        }

        public UpdateBrandOper body(@Nonnull BrandRequest brandRequest) {
            reqSpec.setBody(brandRequest);
            return this;
        }

        /**
         * Set value for the 'brandId' path parameter of this request
         */
        public UpdateBrandOper brandIdPath(Object brandId) {
            // Needed before execute so the {brandId} placeholder in REQ_URI is filled.
            reqSpec.addPathParam(BRAND_ID_PATH, brandId);
            return this;
        }

        /**
         * Customize the request specification of this request
         */
        public UpdateBrandOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        /**
         * Customize the response specification of this request
         */
        public UpdateBrandOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            // Each call adds to the same response builder, so expectations from several calls all
            // apply.
            respSpecCustomizer.accept(respSpec);
            return this;
        }

    }

}
