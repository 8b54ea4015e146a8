package com.landalix.client.v4.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.v4.model.FavoriteRequest;
import com.landalix.client.v4.model.FavoriteResponse;
import com.landalix.client.v4.model.FavoriteWithProductResponse;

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

/**
 * Fluent client for the favorites endpoints. Each accessor builds a new operation object around a
 * builder taken from the supplier. Settings made on one operation therefore stay on that builder
 * and do not reach other operations, unless the supplier hands out the same builder every time.
 */
public class FavoriteApi {

    private Supplier<RequestSpecBuilder> reqSpecSupplier;
    /**
     * Optional. It stays null until reqSpec(...) is called, and createReqSpec skips it while it is
     * null.
     */
    private Consumer<RequestSpecBuilder> reqSpecCustomizer;

    private FavoriteApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        this.reqSpecSupplier = reqSpecSupplier;
    }

    /**
     * Public entrypoint for the Favorite API.
     * @param reqSpecSupplier A provider for an upstream {@see io.restassured.builder.RequestSpecBuilder}
     * @return The api itself
     */
    public static FavoriteApi favorite(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        return new FavoriteApi(reqSpecSupplier);
    }

    private RequestSpecBuilder createReqSpec() {
        // The supplier is called once per operation created, including once for each entry that
        // getAllOperations returns.
        RequestSpecBuilder reqSpec = this.reqSpecSupplier.get();
        // The customizer runs when an operation is created, not when it executes, so operations
        // obtained before reqSpec(...) was called never see it. The operation constructor then
        // sets Accept after the customizer has run.
        if (this.reqSpecCustomizer != null)
            this.reqSpecCustomizer.accept(reqSpec);
        return reqSpec;
    }

    /**
     * Return a list of all endpoints under Favorite
     * @return The operations list
     */
    public List<Oper> getAllOperations() {
        // Each call creates four new operations in this fixed order, each through its own
        // createReqSpec call. None of them has a path parameter or body yet.
        return Arrays.asList(deleteFavorite(), getFavorite(), getFavorites(), storeFavorite());
    }

    /**
     * Access methods related to the DELETE /favorites/{favoriteId} endpoint
     */
    public DeleteFavoriteOper deleteFavorite() {
        return new DeleteFavoriteOper(createReqSpec());
    }

    /**
     * Access methods related to the GET /favorites/{favoriteId} endpoint
     */
    public GetFavoriteOper getFavorite() {
        return new GetFavoriteOper(createReqSpec());
    }

    /**
     * Access methods related to the GET /favorites endpoint
     */
    public GetFavoritesOper getFavorites() {
        return new GetFavoritesOper(createReqSpec());
    }

    /**
     * Access methods related to the POST /favorites endpoint
     */
    public StoreFavoriteOper storeFavorite() {
        return new StoreFavoriteOper(createReqSpec());
    }

    /**
     * Replaces any earlier customizer rather than chaining with it. Only the last one given
     * applies, and only to operations created after this call.
     */
    public FavoriteApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        this.reqSpecCustomizer = reqSpecCustomizer;
        return this;
    }

    /**
     * Offers no typed executeAs, so the response is read only through the handler given to
     * execute.
     */
    public static class DeleteFavoriteOper implements Oper {

        public static final Method REQ_METHOD = Method.DELETE;
        public static final String REQ_URI = "/favorites/{favoriteId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Constructor for DeleteFavoriteOper.
         * @param reqSpec An initialized {@see io.restassured.builder.RequestSpecBuilder}
         */
        public DeleteFavoriteOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            // This changes the builder that was passed in, so a builder shared with other code
            // also carries this Accept header.
            this.reqSpec.setAccept("application/json");
            // Starts empty, so execute checks nothing about status or body unless respSpec(...)
            // adds expectations.
            this.respSpec = new ResponseSpecBuilder();
        }

        /**
         * Executes the operation defined by this instance
         * @return The result of the function given as param. It will be executed with the 
         *         response fetched by the request.
         */
        @Override
        public <T> T execute(Function<Response, T> handler) {
            // Both specs are built here, at execution time, so path parameters, bodies and
            // customizations added at any point before this call are included. Calling execute
            // again sends another request with the same accumulated settings.
            return handler.apply(RestAssured.given()
                    .spec(this.reqSpec.build())
                    .expect()
                    .spec(this.respSpec.build())
                    .when()
                    .request(REQ_METHOD, REQ_URI));
        }

        /**
         * Must match the placeholder name inside REQ_URI, or the placeholder is left unfilled.
         */
        public static final String FAVORITE_ID_PATH = "favoriteId";

        /**
         * Needed before execute, because REQ_URI contains {favoriteId}. For example,
         * favoriteIdPath(7) gives /favorites/7.
         */
        public DeleteFavoriteOper favoriteIdPath(Object favoriteId) {
            this.reqSpec.addPathParam(FAVORITE_ID_PATH, favoriteId);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.RequestSpecBuilder}.
         */
        public DeleteFavoriteOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            // The customizer runs immediately on this operation's own builder, unlike the
            // API-level reqSpec, which is stored and applied to later operations.
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.ResponseSpecBuilder}.
         */
        public DeleteFavoriteOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            // RestAssured checks expectations added here when execute receives the response,
            // before the handler sees it.
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    public static class GetFavoriteOper implements Oper {

        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/favorites/{favoriteId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Constructor for GetFavoriteOper.
         * @param reqSpec An initialized {@see io.restassured.builder.RequestSpecBuilder}
         */
        public GetFavoriteOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            this.reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        /**
         * Executes the operation defined by this instance
         * @return The result of the function given as param. It will be executed with the 
         *         response fetched by the request.
         */
        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given()
                    .spec(this.reqSpec.build())
                    .expect()
                    .spec(this.respSpec.build())
                    .when()
                    .request(REQ_METHOD, REQ_URI));
        }

        /**
         * Executes the operation defined by this instance
         * @return The result casted into a {@see com.landalix.client.v4.model.FavoriteResponse}
         */
        public FavoriteResponse executeAs(Function<Response, Response> handler) {
            // The handler must return a Response because its result is deserialized here. Passing
            // Function.identity() deserializes the response exactly as received.
            final Type type = new TypeToken<FavoriteResponse>() {}.getType();
            return execute(handler).as(type);
        }

        public static final String FAVORITE_ID_PATH = "favoriteId";

        public GetFavoriteOper favoriteIdPath(Object favoriteId) {
            this.reqSpec.addPathParam(FAVORITE_ID_PATH, favoriteId);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.RequestSpecBuilder}.
         */
        public GetFavoriteOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.ResponseSpecBuilder}.
         */
        public GetFavoriteOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    public static class GetFavoritesOper implements Oper {

        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/favorites";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Constructor for GetFavoritesOper.
         * @param reqSpec An initialized {@see io.restassured.builder.RequestSpecBuilder}
         */
        public GetFavoritesOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            this.reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        /**
         * Executes the operation defined by this instance
         * @return The result of the function given as param. It will be executed with the 
         *         response fetched by the request.
         */
        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given()
                    .spec(this.reqSpec.build())
                    .expect()
                    .spec(this.respSpec.build())
                    .when()
                    .request(REQ_METHOD, REQ_URI));
        }

        /**
         * Executes the operation defined by this instance
         * @return The result casted into {@see java.util.List} of {@see com.landalix.client.v4.model.FavoriteWithProductResponse}
         */
        public List<FavoriteWithProductResponse> executeAs(Function<Response, Response> handler) {
            // The anonymous TypeToken subclass keeps the List element type, which a plain class
            // literal loses to erasure, so each array element is read as a
            // FavoriteWithProductResponse.
            final Type type = new TypeToken<List<FavoriteWithProductResponse>>() {}.getType();
            return execute(handler).as(type);
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.RequestSpecBuilder}.
         */
        public GetFavoritesOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.ResponseSpecBuilder}.
         */
        public GetFavoritesOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    public static class StoreFavoriteOper implements Oper {

        public static final Method REQ_METHOD = Method.POST;
        public static final String REQ_URI = "/favorites";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Constructor for StoreFavoriteOper.
         * @param reqSpec An initialized {@see io.restassured.builder.RequestSpecBuilder}
         */
        public StoreFavoriteOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            // Content-Type is set only on this operation because it is the only one here that
            // sends a JSON body. The GET and DELETE operations set Accept alone.
            this.reqSpec.setContentType("application/json");
            this.reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        /**
         * Executes the operation defined by this instance
         * @return The result of the function given as param. It will be executed with the 
         *         response fetched by the request.
         */
        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(RestAssured.given()
                    .spec(this.reqSpec.build())
                    .expect()
                    .spec(this.respSpec.build())
                    .when()
                    .request(REQ_METHOD, REQ_URI));
        }

        /**
         * Executes the operation defined by this instance
         * @return The result casted into a {@see com.landalix.client.v4.model.FavoriteResponse}
         */
        public FavoriteResponse executeAs(Function<Response, Response> handler) {
            final Type type = new TypeToken<FavoriteResponse>() {}.getType();
            return execute(handler).as(type);
        }

        /**
         * The request object is sent as the body with the JSON content type set in the
         * constructor.
         */
        public StoreFavoriteOper body(@Nonnull FavoriteRequest favoriteRequest) {
            this.reqSpec.setBody(favoriteRequest);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.RequestSpecBuilder}.
         */
        public StoreFavoriteOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.ResponseSpecBuilder}.
         */
        public StoreFavoriteOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }
}
