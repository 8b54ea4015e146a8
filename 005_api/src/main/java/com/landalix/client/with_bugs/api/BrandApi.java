/*
 * Builds RestAssured HTTP calls for the brand endpoints as fluent operation objects. BrandApi
 * holds a supplier of RequestSpecBuilder and an optional customizer. Each factory method takes a
 * builder from the supplier, applies the customizer and passes the builder to a new operation. The
 * operation adds its own header defaults in its constructor. The caller then adds path, query,
 * body and response expectations, and execute builds both specs, sends the request and hands the
 * Response to a caller handler. The executeAs variants pass that Response through the handler and
 * then deserialize its body into model types.
 */
package com.landalix.client.with_bugs.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.with_bugs.model.BrandRequest;
import com.landalix.client.with_bugs.model.BrandResponse;
import com.landalix.client.with_bugs.model.UpdateResponse;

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

public class BrandApi {

    /**
     * Called once for each operation created. Whether each call yields a distinct builder depends
     * on the supplier: if it returns a shared instance, every operation mutates that same builder.
     */
    private Supplier<RequestSpecBuilder> reqSpecSupplier;
    /**
     * Null until reqSpec(...) is called. It is stored rather than applied, so it only reaches
     * operations created after it is set.
     */
    private Consumer<RequestSpecBuilder> reqSpecCustomizer;

    private BrandApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        this.reqSpecSupplier = reqSpecSupplier;
    }

    public static BrandApi brand(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        return new BrandApi(reqSpecSupplier);
    }

    /**
     * The customizer runs before the operation constructor does, so the constructor's Accept and
     * Content-Type settings are applied after whatever the customizer set.
     */
    private RequestSpecBuilder createReqSpec() {
        RequestSpecBuilder reqSpec = reqSpecSupplier.get();
        if (reqSpecCustomizer != null) {
            reqSpecCustomizer.accept(reqSpec);
        }
        return reqSpec;
    }

    /**
     * Creates one new operation of each of the six kinds, each with its own call to createReqSpec.
     * None has path, query or body values yet, so those whose URI contains {brandId} still need
     * brandIdPath before execute.
     */
    public List<Oper> getAllOperations() {
        return Arrays.asList(deleteBrand(), getBrand(), getBrands(), searchBrand(), storeBrand(), updateBrand());
    }

    public DeleteBrandOper deleteBrand() {
        return new DeleteBrandOper(createReqSpec());
    }

    public GetBrandOper getBrand() {
        return new GetBrandOper(createReqSpec());
    }

    public GetBrandsOper getBrands() {
        return new GetBrandsOper(createReqSpec());
    }

    public SearchBrandOper searchBrand() {
        return new SearchBrandOper(createReqSpec());
    }

    public StoreBrandOper storeBrand() {
        return new StoreBrandOper(createReqSpec());
    }

    public UpdateBrandOper updateBrand() {
        return new UpdateBrandOper(createReqSpec());
    }

    /**
     * Replaces any earlier customizer instead of chaining with it, and leaves operations created
     * earlier untouched. It returns this so it can sit before a factory call, e.g.
     * brand(supplier).reqSpec(c).getBrand().
     */
    public BrandApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        this.reqSpecCustomizer = reqSpecCustomizer;
        return this;
    }
/**
 * Sends DELETE /brands/{brandId}. There is no executeAs here, so callers map the Response
 * themselves through execute.
 */
public static class DeleteBrandOper implements Oper {
    public static final Method REQ_METHOD = Method.DELETE;
    public static final String REQ_URI = "/brands/{brandId}";
    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    public DeleteBrandOper(RequestSpecBuilder reqSpec) {
        this.reqSpec = reqSpec;
        // Only Accept is set because this operation has no body setter and so needs no content
        // type.
        reqSpec.setAccept("application/json");
        respSpec = new ResponseSpecBuilder();
    }

    /**
     * Both builders are built at call time, so every change made through brandIdPath, reqSpec or
     * respSpec before this call is included. RestAssured checks the response against the built
     * response spec, and a failed expectation throws before the handler runs. Otherwise the
     * handler's result is returned unchanged.
     */
    @Override
    public <T> T execute(Function<Response, T> handler) {
        return handler.apply(
                RestAssured.given()
                        .spec(reqSpec.build())
                        .expect()
                        .spec(respSpec.build())
                        .when().request(REQ_METHOD, REQ_URI)
        );
    }
    public static final String BRAND_ID_PATH = "brandId";

    /**
     * Fills the {brandId} template in REQ_URI. The name is written here as a literal and must
     * match both BRAND_ID_PATH and the template, e.g. brandIdPath(42) yields DELETE /brands/42.
     */
    public DeleteBrandOper brandIdPath(Object brandId) {
        reqSpec.addPathParam("brandId", brandId);
        return this;
    }
    /**
     * Unlike BrandApi.reqSpec, the customizer is applied at once to this operation's builder and
     * is not stored, so two calls apply both customizers in order.
     */
    public DeleteBrandOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        reqSpecCustomizer.accept(reqSpec);
        return this;
    }
    /**
     * The response builder starts empty, so without this call execute checks nothing. For example,
     * respSpec(r -> r.expectStatusCode(200)) makes any non-200 reply fail inside execute.
     */
    public DeleteBrandOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
        respSpecCustomizer.accept(respSpec);
        return this;
    }
}

    public static class GetBrandOper implements Oper {

        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/brands/{brandId}";
        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public GetBrandOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
                    RestAssured.given()
                            .spec(reqSpec.build())
                            .expect()
                            .spec(respSpec.build())
                            .when().request(REQ_METHOD, REQ_URI)
            );
        }

        /**
         * The handler must return a Response, usually the one it received, perhaps after
         * assertions. That Response's body is then deserialized into a single BrandResponse, and
         * the anonymous TypeToken subclass supplies the target type at runtime.
         */
        public BrandResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<BrandResponse>() {}.getType();
            return execute(handler).as(type);
        }

        public static final String BRAND_ID_PATH = "brandId";

        public GetBrandOper brandIdPath(Object brandId) {
            reqSpec.addPathParam("brandId", brandId);
            return this;
        }

        public GetBrandOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public GetBrandOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }
public static class GetBrandsOper implements Oper {
    public static final Method REQ_METHOD = Method.GET;
    public static final String REQ_URI = "/brands";
    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    public GetBrandsOper(RequestSpecBuilder reqSpec) {
        this.reqSpec = reqSpec;
        reqSpec.setAccept("application/json");
        respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
        return handler.apply(
                RestAssured.given()
                        .spec(reqSpec.build())
                        .expect()
                        .spec(respSpec.build())
                        .when().request(REQ_METHOD, REQ_URI)
        );
    }


    /**
     * Same flow as the single-item read, but the TypeToken keeps the element type of
     * List<BrandResponse>, which erasure would otherwise drop. The body is therefore read as a
     * JSON array.
     */
    public List<BrandResponse> executeAs(Function<Response, Response> handler) {
        Type type = new TypeToken<List<BrandResponse>>() {}.getType();
        return execute(handler).as(type);
    }
    public GetBrandsOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        reqSpecCustomizer.accept(reqSpec);
        return this;
    }
    public GetBrandsOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
        respSpecCustomizer.accept(respSpec);
        return this;
    }
}

    public static class SearchBrandOper implements Oper {

        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/brands/search";
        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public SearchBrandOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
                    RestAssured.given()
                            .spec(reqSpec.build())
                            .expect()
                            .spec(respSpec.build())
                            .when().request(REQ_METHOD, REQ_URI)
            );
        }

        public List<BrandResponse> executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<List<BrandResponse>>() {}.getType();
            return execute(handler).as(type);
        }

        public static final String Q_QUERY = "q";

        /**
         * Each argument becomes a separate q value, e.g. qQuery("a", "b") sends GET
         * /brands/search?q=a&q=b.
         */
        public SearchBrandOper qQuery(Object... q) {
            reqSpec.addQueryParam("q", q);
            return this;
        }

        public SearchBrandOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public SearchBrandOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }
/**
 * Sends POST /brands with a JSON body and reads the reply as one BrandResponse.
 */
public static class StoreBrandOper implements Oper {
    public static final Method REQ_METHOD = Method.POST;
    public static final String REQ_URI = "/brands";
    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    public StoreBrandOper(RequestSpecBuilder reqSpec) {
        this.reqSpec = reqSpec;
        // Content-Type must be JSON so that RestAssured serializes the object given to body(...)
        // as JSON.
        reqSpec.setContentType("application/json");
        reqSpec.setAccept("application/json");
        respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
        return handler.apply(
                RestAssured.given()
                        .spec(reqSpec.build())
                        .expect()
                        .spec(respSpec.build())
                        .when().request(REQ_METHOD, REQ_URI)
        );
    }

    public BrandResponse executeAs(Function<Response, Response> handler) {
        Type type = new TypeToken<BrandResponse>() {}.getType();
        return execute(handler).as(type);
    }
    /**
     * The BrandRequest is handed to the builder as an object and serialized according to the JSON
     * content type when the request is sent.
     */
    public StoreBrandOper body(BrandRequest brandRequest) {
        reqSpec.setBody(brandRequest);
        return this;
    }
    public StoreBrandOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        reqSpecCustomizer.accept(reqSpec);
        return this;
    }
    public StoreBrandOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
        respSpecCustomizer.accept(respSpec);
        return this;
    }
}
/**
 * Sends PUT /brands/{brandId}, so both body(...) and brandIdPath(...) feed the same request.
 */
public static class UpdateBrandOper implements Oper {
    public static final Method REQ_METHOD = Method.PUT;
    public static final String REQ_URI = "/brands/{brandId}";
    private RequestSpecBuilder reqSpec;
    private ResponseSpecBuilder respSpec;

    public UpdateBrandOper(RequestSpecBuilder reqSpec) {
        this.reqSpec = reqSpec;
        reqSpec.setContentType("application/json");
        reqSpec.setAccept("application/json");
        respSpec = new ResponseSpecBuilder();
    }

    @Override
    public <T> T execute(Function<Response, T> handler) {
        return handler.apply(
                RestAssured.given()
                        .spec(reqSpec.build())
                        .expect()
                        .spec(respSpec.build())
                        .when().request(REQ_METHOD, REQ_URI)
        );
    }

    /**
     * Unlike the store operation, the reply is read as an UpdateResponse rather than a
     * BrandResponse.
     */
    public UpdateResponse executeAs(Function<Response, Response> handler) {
        Type type = new TypeToken<UpdateResponse>() {}.getType();
        return execute(handler).as(type);
    }
    public UpdateBrandOper body(BrandRequest brandRequest) {
        reqSpec.setBody(brandRequest);
        return this;
    }
    public static final String BRAND_ID_PATH = "brandId";

    /**
     * Gives the update its target. Without it the {brandId} template in REQ_URI has no value even
     * though a body is set.
     */
    public UpdateBrandOper brandIdPath(Object brandId) {
        reqSpec.addPathParam("brandId", brandId);
        return this;
    }
    public UpdateBrandOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        reqSpecCustomizer.accept(reqSpec);
        return this;
    }
    public UpdateBrandOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
        respSpecCustomizer.accept(respSpec);
        return this;
    }
}
}
