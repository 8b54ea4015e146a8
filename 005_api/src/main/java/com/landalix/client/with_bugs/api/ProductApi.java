/*
 * Builds and sends REST Assured requests for a product HTTP API, one class per endpoint.
 * ProductApi is made with a supplier of RequestSpecBuilder and may store one customizer through
 * reqSpec(...). Each operation method calls createReqSpec, which takes a builder from the supplier
 * and applies that customizer, then wraps the builder in an operation class that fixes the HTTP
 * method, URI template and JSON headers. The caller adds path parameters, query parameters or a
 * body to the operation, then calls execute with a handler that receives the Response, or calls
 * executeAs to turn the body into a model type.
 */
package com.landalix.client.with_bugs.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.with_bugs.model.PaginatedProductResponse;
import com.landalix.client.with_bugs.model.ProductRequest;
import com.landalix.client.with_bugs.model.ProductResponse;
import com.landalix.client.with_bugs.model.StoreProductResponse;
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

/**
 * Holds only the shared request setup; it keeps no per-request state, so each operation builds its
 * request on the builder it received when it was created.
 */
public class ProductApi {

    /**
     * Called once for every operation created, including each of the seven created by
     * getAllOperations.
     */
    private Supplier<RequestSpecBuilder> reqSpecSupplier;
    /**
     * Null until reqSpec(...) is called. Once set, it is applied to every builder made afterwards;
     * a second call replaces it rather than adding to it.
     */
    private Consumer<RequestSpecBuilder> reqSpecCustomizer;

    /**
     * Private, so instances come only from the static product(...) factory.
     */
    private ProductApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        this.reqSpecSupplier = reqSpecSupplier;
    }

    public static ProductApi product(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        return new ProductApi(reqSpecSupplier);
    }

    /**
     * Runs the supplier first and the customizer second, so customizer settings sit on the builder
     * before the operation constructor sets its Accept and Content-Type headers. With no
     * customizer set, the supplier's builder is returned unchanged.
     */
    private RequestSpecBuilder createReqSpec() {
        RequestSpecBuilder reqSpec = reqSpecSupplier.get();
        if (reqSpecCustomizer != null) {
            reqSpecCustomizer.accept(reqSpec);
        }
        return reqSpec;
    }

    /**
     * Creates a fresh instance of each of the seven operations with no parameters set, so
     * operations whose URI has a {productId} placeholder still need productIdPath before they are
     * executed. Arrays.asList returns a fixed-size list, so elements cannot be added or removed.
     */
    public List<Oper> getAllOperations() {
        return Arrays.asList(new Oper[] {
            deleteProduct(),
            getProduct(),
            getProducts(),
            getRelatedProducts(),
            searchProduct(),
            storeProduct(),
            updateProduct()
        });
    }

    /**
     * Each of these factory methods returns a new operation holding the builder that createReqSpec
     * just produced.
     */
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
     * Only stores the customizer, so it affects operations created after this call and not ones
     * already returned. It returns this so that it can be chained, as in
     * product(s).reqSpec(c).getProduct().
     */
    public ProductApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        this.reqSpecCustomizer = reqSpecCustomizer;
        return this;
    }

    /**
     * Sends DELETE to /products/{productId}; the id must be supplied through productIdPath before
     * execute so that the placeholder in REQ_URI can be filled.
     */
    public static class DeleteProductOper implements Oper {

        public static final Method REQ_METHOD = Method.DELETE;
        public static final String REQ_URI = "/products/{productId}";
        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String PRODUCT_ID_PATH = "productId";

        public DeleteProductOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            // Set after the ProductApi-level customizer has already run on this builder.
            reqSpec.setAccept("application/json");
            // Starts with no expectations; nothing is checked on the response unless respSpec(...)
            // adds checks.
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            // Both specs are built here, at call time, so every change made through productIdPath,
            // reqSpec or respSpec before this call is included. REST Assured checks the response
            // expectations when it sends the request, before the handler runs. The handler's
            // result is returned as it is; for example, execute(r -> r.statusCode()) returns the
            // status as an Integer.
            return handler.apply(RestAssured.given()
                    .spec(reqSpec.build())
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI)
                    );
        }

        /**
         * Binds the value to the {productId} placeholder, so productIdPath(42) sends the request
         * to /products/42.
         */
        public DeleteProductOper productIdPath(Object productId) {
            reqSpec.addPathParam(PRODUCT_ID_PATH, productId);
            return this;
        }

        /**
         * Unlike ProductApi.reqSpec, this applies the customizer to this operation's builder at
         * once instead of storing it.
         */
        public DeleteProductOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        /**
         * Adds checks to the response spec used by execute, for example b ->
         * b.expectStatusCode(200), so that a different status fails inside execute.
         */
        public DeleteProductOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    public static class GetProductOper implements Oper {

        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/products/{productId}";
        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String PRODUCT_ID_PATH = "productId";

        public GetProductOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given()
                    .spec(reqSpec.build())
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI)
                    );
        }

        /**
         * The handler must hand back a Response, for example r -> r. Its body is then read into
         * ProductResponse using the Type captured by the anonymous TypeToken subclass.
         */
        public ProductResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<ProductResponse>() {}.getType();
            return execute(handler).as(type);
        }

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
     * Sends GET to /products. All five query filters are optional, and each is added only when its
     * method is called.
     */
    public static class GetProductsOper implements Oper {

        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/products";
        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String BY_BRAND_QUERY = "by_brand";
        public static final String BY_CATEGORY_QUERY = "by_category";
        public static final String IS_RENTAL_QUERY = "is_rental";
        public static final String BETWEEN_QUERY = "between";
        public static final String SORT_QUERY = "sort";

        public GetProductsOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given()
                    .spec(reqSpec.build())
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI)
                    );
        }

        /**
         * Reads the body as a paginated wrapper, not as a bare list of products.
         */
        public PaginatedProductResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<PaginatedProductResponse>() {}.getType();
            return execute(handler).as(type);
        }

        /**
         * The values are passed on as a varargs array, so byBrandQuery("a", "b") sends the
         * by_brand parameter with both values.
         */
        public GetProductsOper byBrandQuery(Object ... byBrand) {
            reqSpec.addQueryParam(BY_BRAND_QUERY, byBrand);
            return this;
        }

        public GetProductsOper byCategoryQuery(Object ... byCategory) {
            reqSpec.addQueryParam(BY_CATEGORY_QUERY, byCategory);
            return this;
        }

        public GetProductsOper isRentalQuery(Object ... isRental) {
            reqSpec.addQueryParam(IS_RENTAL_QUERY, isRental);
            return this;
        }

        /**
         * The values are sent exactly as given; nothing here checks or formats a range.
         */
        public GetProductsOper betweenQuery(Object ... between) {
            reqSpec.addQueryParam(BETWEEN_QUERY, between);
            return this;
        }

        /**
         * The sort values are passed through unchanged; no ordering values are defined here.
         */
        public GetProductsOper sortQuery(Object ... sort) {
            reqSpec.addQueryParam(SORT_QUERY, sort);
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
     * Sends GET to /products/{productId}/related and needs productIdPath, like the other id-based
     * operations.
     */
    public static class GetRelatedProductsOper implements Oper {

        public static final Method REQ_METHOD = Method.GET;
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
            return handler.apply(RestAssured.given()
                    .spec(reqSpec.build())
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI)
                    );
        }

        public List<ProductResponse> executeAs(Function<Response, Response> handler) {
            // The TypeToken keeps the List element type, which a plain List.class would lose to
            // erasure; the response body is read as a list of ProductResponse objects.
            Type type = new TypeToken<List<ProductResponse>>() {}.getType();
            return execute(handler).as(type);
        }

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
     * Sends GET to /products/search, with the search text given through the q query parameter.
     */
    public static class SearchProductOper implements Oper {

        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/products/search";
        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String Q_QUERY = "q";

        public SearchProductOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given()
                    .spec(reqSpec.build())
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI)
                    );
        }

        /**
         * Uses the same paginated response type as GetProductsOper.
         */
        public PaginatedProductResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<PaginatedProductResponse>() {}.getType();
            return execute(handler).as(type);
        }

        public SearchProductOper qQuery(Object ... q) {
            reqSpec.addQueryParam(Q_QUERY, q);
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
     * Sends POST to /products with a ProductRequest as the body and reads the reply as
     * StoreProductResponse.
     */
    public static class StoreProductOper implements Oper {

        public static final Method REQ_METHOD = Method.POST;
        public static final String REQ_URI = "/products";
        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;


        public StoreProductOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            // The JSON content type tells REST Assured to serialize the body object set through
            // body(...) as JSON.
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given()
                    .spec(reqSpec.build())
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI)
                    );
        }

        public StoreProductResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<StoreProductResponse>() {}.getType();
            return execute(handler).as(type);
        }

        /**
         * Sets the request body on the shared builder, so body must be called before execute.
         * Without it, the POST is sent with no body.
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
     * Sends PUT to /products/{productId}. Both productIdPath and body feed the same builder, so
     * both must be called before execute.
     */
    public static class UpdateProductOper implements Oper {

        public static final Method REQ_METHOD = Method.PUT;
        public static final String REQ_URI = "/products/{productId}";
        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String PRODUCT_ID_PATH = "productId";

        public UpdateProductOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given()
                    .spec(reqSpec.build())
                    .expect()
                        .spec(respSpec.build())
                    .when()
                        .request(REQ_METHOD, REQ_URI)
                    );
        }

        /**
         * The handler's Response is read as UpdateResponse, not as a ProductResponse.
         */
        public UpdateResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<UpdateResponse>() {}.getType();
            return execute(handler).as(type);
        }

        public UpdateProductOper body(ProductRequest productRequest) {
            reqSpec.setBody(productRequest);
            return this;
        }

        /**
         * Fills the same {productId} placeholder as the delete and get operations; calling body
         * and productIdPath in either order gives the same request.
         */
        public UpdateProductOper productIdPath(Object productId) {
            reqSpec.addPathParam(PRODUCT_ID_PATH, productId);
            return this;
        }

        public UpdateProductOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public UpdateProductOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

}
