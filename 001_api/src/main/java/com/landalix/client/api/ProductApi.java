/*
 * Builds and sends REST Assured requests for the product endpoints. ProductApi.product stores a
 * supplier of RequestSpecBuilder, and each operation factory asks createReqSpec for a builder,
 * applies the stored customizer if there is one, and hands the builder to a new operation object.
 * The operation sets its Accept header (and Content-Type when it sends a body), and the caller
 * chains path, query, body and spec setters onto that builder. execute then builds both specs,
 * sends the request and passes the Response to a handler, while executeAs also maps the body to a
 * model type. A customizer set through ProductApi.reqSpec only reaches operations created after
 * that call.
 */
package com.landalix.client.api;

import com.landalix.client.model.PaginatedProductResponse;
import com.landalix.client.model.ProductRequest;
import com.landalix.client.model.ProductResponse;
import com.landalix.client.model.StoreProductResponse;
import com.landalix.client.model.UpdateResponse;

import io.restassured.builder.RequestSpecBuilder;
import io.restassured.builder.ResponseSpecBuilder;
import io.restassured.common.mapper.TypeRef;
import io.restassured.http.Method;
import io.restassured.response.Response;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import static io.restassured.RestAssured.given;
import static io.restassured.http.Method.*;

/**
 * Entry point that creates one operation object per endpoint, each holding its own mutable request
 * and response spec builders.
 */
public class ProductApi {

    /**
     * Called once for every operation created, so operations only get separate builders if the
     * supplier returns a new one each time.
     */
    private Supplier<RequestSpecBuilder> reqSpecSupplier;

    /**
     * Stays null until reqSpec is called, and then runs on every builder that createReqSpec hands
     * out afterwards.
     */
    private Consumer<RequestSpecBuilder> reqSpecCustomizer;

    /**
     * Private so that instances come only from the static product factory.
     */
    private ProductApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        this.reqSpecSupplier = reqSpecSupplier;
    }

    public static ProductApi product(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        return new ProductApi(reqSpecSupplier);
    }
    /**
     * Gets a builder from the supplier and runs the customizer on it when one is set, so that
     * shared settings come before the settings the operation adds itself.
     */
    private RequestSpecBuilder createReqSpec() {
        RequestSpecBuilder reqSpec = reqSpecSupplier.get();
        if (reqSpecCustomizer != null) {
            reqSpecCustomizer.accept(reqSpec);
        }
        return reqSpec;
    }

    /**
     * Creates one of each of the seven operations, calling createReqSpec seven times; none has
     * path, query or body values set yet.
     */
    public List<Oper> getAllOperations() {
        return Arrays.asList(deleteProduct(), getProduct(), getProducts(), getRelatedProducts(), searchProduct(), storeProduct(), updateProduct());
    }

    public DeleteProductOper deleteProduct() {
        return new DeleteProductOper(createReqSpec());
    }

    public GetProductOper getProduct() {
        return new GetProductOper(createReqSpec());
    }

    public GetProductsOper getProducts() {
        return new GetProductsOper(createReqSpec());
    }

    public GetRelatedProductsOper getRelatedProducts() {
        return new GetRelatedProductsOper(createReqSpec());
    }

    public SearchProductOper searchProduct() {
        return new SearchProductOper(createReqSpec());
    }

    public StoreProductOper storeProduct() {
        return new StoreProductOper(createReqSpec());
    }

    public UpdateProductOper updateProduct() {
        return new UpdateProductOper(createReqSpec());
    }

    /**
     * Keeps only the last customizer given, replacing any earlier one, and returns this so that
     * calls can chain, as in product(supplier).reqSpec(customizer).getProduct().
     */
    public ProductApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        this.reqSpecCustomizer = reqSpecCustomizer;
        return this;
    }

    /**
     * Sends DELETE to a single product path and hands the raw Response to the caller, with no
     * typed executeAs.
     */
    public static class DeleteProductOper implements Oper {
        public static final Method REQ_METHOD = DELETE;
        /**
         * The {productId} placeholder is filled from the path parameter named by PRODUCT_ID_PATH.
         */
        public static final String REQ_URI = "/products/{productId}";

        private RequestSpecBuilder reqSpec;

        private ResponseSpecBuilder respSpec;

        public static final String PRODUCT_ID_PATH = "productId";

        /**
         * Changes the builder it is given by setting Accept to JSON, and starts with an empty
         * response spec that sets no expectations.
         */
        public DeleteProductOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            // Both specs are built here, at send time, so every setter called before execute takes
            // effect; expectations added through respSpec are checked by REST Assured as the
            // request runs, and the handler decides what comes back, for example r ->
            // r.statusCode().
            return handler.apply(
             given()
            .spec(reqSpec.build())
            .expect()
            .spec(respSpec.build())
            .when()
            .request(REQ_METHOD, REQ_URI));
        }

        /**
         * Binds the value to the productId placeholder, and must be called before execute so that
         * the URI template can be filled.
         */
        public DeleteProductOper productIdPath(Object productId) {
            reqSpec.addPathParam(PRODUCT_ID_PATH, productId);
            return this;
        }

        /**
         * Runs the customizer at once on this operation's builder, unlike ProductApi.reqSpec,
         * which stores it for builders created later.
         */
        public DeleteProductOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        /**
         * Adds response expectations, for example b -> b.expectStatusCode(200), which execute then
         * checks against the reply.
         */
        public DeleteProductOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * Sends GET for one product and can map the reply to ProductResponse.
     */
    public static class GetProductOper implements Oper {
        public static final Method REQ_METHOD = GET;
        public static final String REQ_URI = "/products/{productId}";

        private RequestSpecBuilder reqSpec;

        private ResponseSpecBuilder respSpec;

        public static final String PRODUCT_ID_PATH = "productId";

        /**
         * Sets the Accept header only, because this request carries no body.
         */
        public GetProductOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
             given()
            .spec(reqSpec.build())
            .expect()
            .spec(respSpec.build())
            .when()
            .request(REQ_METHOD, REQ_URI));
        }

        /**
         * The handler has to return a Response, for example Function.identity(), and its body is
         * then mapped to ProductResponse through the TypeRef.
         */
        public ProductResponse executeAs(Function<Response, Response> handler) {
            TypeRef<ProductResponse> type = new io.restassured.common.mapper.TypeRef<ProductResponse>() {};
            return execute(handler).as(type);
        }

        /**
         * Fills {productId} in REQ_URI, and must come before execute.
         */
        public GetProductOper productIdPath(Object productId) {
            reqSpec.addPathParam(PRODUCT_ID_PATH, productId);
            return this;
        }

        public GetProductOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public GetProductOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * Sends GET to the product list with optional filter, sort and page query parameters, and maps
     * the reply to PaginatedProductResponse.
     */
    public static class GetProductsOper implements Oper {
        public static final Method REQ_METHOD = GET;
        public static final String REQ_URI = "/products";

        private RequestSpecBuilder reqSpec;

        private ResponseSpecBuilder respSpec;

        /**
         * Query parameter names are sent exactly as written in these constants.
         */
        public static final String BY_BRAND_QUERY = "by_brand";

        public static final String BY_CATEGORY_QUERY = "by_category";

        public static final String IS_RENTAL_QUERY = "is_rental";

        public static final String SORT_QUERY = "sort";

        public static final String PAGE_QUERY = "page";

        public GetProductsOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
             given()
            .spec(reqSpec.build())
            .expect()
            .spec(respSpec.build())
            .when()
            .request(REQ_METHOD, REQ_URI));
        }

        /**
         * Same pattern as the other executeAs methods: the handler's Response body is mapped to
         * the paginated model.
         */
        public PaginatedProductResponse executeAs(Function<Response, Response> handler) {
            TypeRef<PaginatedProductResponse> type = new io.restassured.common.mapper.TypeRef<PaginatedProductResponse>() {};
            return execute(handler).as(type);
        }

        /**
         * Several values passed in one call are all added under the by_brand name.
         */
        public GetProductsOper byBrandQuery(Object... byBrand) {
            reqSpec.addQueryParam(BY_BRAND_QUERY, byBrand);
            return this;
        }

        public GetProductsOper byCategoryQuery(Object... byCategory) {
            reqSpec.addQueryParam(BY_CATEGORY_QUERY, byCategory);
            return this;
        }

        /**
         * Values are passed to addQueryParam as given, so a Boolean or a String both work.
         */
        public GetProductsOper isRentalQuery(Object... isRental) {
            reqSpec.addQueryParam(IS_RENTAL_QUERY, isRental);
            return this;
        }

        public GetProductsOper sortQuery(Object... sort) {
            reqSpec.addQueryParam(SORT_QUERY, sort);
            return this;
        }

        /**
         * Sets the page value sent with the request, for example pageQuery(2) gives page=2.
         */
        public GetProductsOper pageQuery(Object... page) {
            reqSpec.addQueryParam(PAGE_QUERY, page);
            return this;
        }

        public GetProductsOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public GetProductsOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * Sends GET for the products related to one product, and maps the JSON array in the reply to a
     * list.
     */
    public static class GetRelatedProductsOper implements Oper {
        public static final Method REQ_METHOD = GET;
        public static final String REQ_URI = "/products/{productId}/related";

        private RequestSpecBuilder reqSpec;

        private ResponseSpecBuilder respSpec;

        public static final String PRODUCT_ID_PATH = "productId";

        public GetRelatedProductsOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
             given()
            .spec(reqSpec.build())
            .expect()
            .spec(respSpec.build())
            .when()
            .request(REQ_METHOD, REQ_URI));
        }

        /**
         * The anonymous TypeRef subclass keeps the full List<ProductResponse> type at runtime, so
         * that each element is mapped to ProductResponse rather than to a generic map.
         */
        public List<ProductResponse> executeAs(Function<Response, Response> handler) {
            TypeRef<List<ProductResponse>> type = new io.restassured.common.mapper.TypeRef<List<ProductResponse>>() {};
            return execute(handler).as(type);
        }

        /**
         * Fills {productId} in the related-products path before execute.
         */
        public GetRelatedProductsOper productIdPath(Object productId) {
            reqSpec.addPathParam(PRODUCT_ID_PATH, productId);
            return this;
        }

        public GetRelatedProductsOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public GetRelatedProductsOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * Sends GET to the search path with a text query and a page number, and returns the same
     * paginated model as GetProductsOper.
     */
    public static class SearchProductOper implements Oper {
        public static final Method REQ_METHOD = GET;
        public static final String REQ_URI = "/products/search";

        private RequestSpecBuilder reqSpec;

        private ResponseSpecBuilder respSpec;

        /**
         * q carries the search text, and page selects which page of results comes back.
         */
        public static final String Q_QUERY = "q";

        public static final String PAGE_QUERY = "page";

        public SearchProductOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
             given()
            .spec(reqSpec.build())
            .expect()
            .spec(respSpec.build())
            .when()
            .request(REQ_METHOD, REQ_URI));
        }

        public PaginatedProductResponse executeAs(Function<Response, Response> handler) {
            TypeRef<PaginatedProductResponse> type = new io.restassured.common.mapper.TypeRef<PaginatedProductResponse>() {};
            return execute(handler).as(type);
        }

        /**
         * Several values passed together are all added under the q name.
         */
        public SearchProductOper qQuery(Object... q) {
            reqSpec.addQueryParam(Q_QUERY, q);
            return this;
        }

        public SearchProductOper pageQuery(Object... page) {
            reqSpec.addQueryParam(PAGE_QUERY, page);
            return this;
        }

        public SearchProductOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public SearchProductOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * Sends POST with a ProductRequest body to create a product, and maps the reply to
     * StoreProductResponse.
     */
    public static class StoreProductOper implements Oper {
        public static final Method REQ_METHOD = POST;
        public static final String REQ_URI = "/products";

        private RequestSpecBuilder reqSpec;

        private ResponseSpecBuilder respSpec;

        /**
         * Sets Content-Type to JSON so that the object given to body is serialized as JSON when
         * the spec is built.
         */
        public StoreProductOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
             given()
            .spec(reqSpec.build())
            .expect()
            .spec(respSpec.build())
            .when()
            .request(REQ_METHOD, REQ_URI));
        }

        /**
         * The handler must return the Response itself, so that its JSON body can be mapped to
         * StoreProductResponse.
         */
        public StoreProductResponse executeAs(Function<Response, Response> handler) {
            TypeRef<StoreProductResponse> type = new io.restassured.common.mapper.TypeRef<StoreProductResponse>() {};
            return execute(handler).as(type);
        }

        /**
         * setBody replaces any earlier body, so only the last ProductRequest given is sent.
         */
        public StoreProductOper body(ProductRequest productRequest) {
            reqSpec.setBody(productRequest);
            return this;
        }

        public StoreProductOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public StoreProductOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * Sends PUT with a ProductRequest body to one product path, and maps the reply to
     * UpdateResponse.
     */
    public static class UpdateProductOper implements Oper {
        public static final Method REQ_METHOD = PUT;
        public static final String REQ_URI = "/products/{productId}";

        private RequestSpecBuilder reqSpec;

        private ResponseSpecBuilder respSpec;

        public static final String PRODUCT_ID_PATH = "productId";

        /**
         * Sets both headers: Content-Type for the JSON body sent and Accept for the JSON reply.
         */
        public UpdateProductOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
             given()
            .spec(reqSpec.build())
            .expect()
            .spec(respSpec.build())
            .when()
            .request(REQ_METHOD, REQ_URI));
        }

        /**
         * Maps the body of the handler's returned Response to UpdateResponse.
         */
        public UpdateResponse executeAs(Function<Response, Response> handler) {
            TypeRef<UpdateResponse> type = new io.restassured.common.mapper.TypeRef<UpdateResponse>() {};
            return execute(handler).as(type);
        }

        /**
         * Needs to be set, together with productIdPath, before execute; a later call replaces the
         * body.
         */
        public UpdateProductOper body(ProductRequest productRequest) {
            reqSpec.setBody(productRequest);
            return this;
        }

        /**
         * Fills {productId} so that the PUT reaches the product being updated.
         */
        public UpdateProductOper productIdPath(Object productId) {
            reqSpec.addPathParam(PRODUCT_ID_PATH, productId);
            return this;
        }

        public UpdateProductOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        /**
         * Expectations added here are checked during execute, before the handler runs.
         */
        public UpdateProductOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

}
