/*
 * Wraps four favorite endpoints (delete, fetch one, list, store) as fluent RestAssured operation
 * objects built from a supplied request spec builder. FavoriteApi obtains a builder from its
 * supplier for each operation and applies the optional shared customizer before the operation sets
 * its own headers. Each operation collects path parameters or a body on that builder and keeps a
 * private response spec for expectations. It sends the request only when execute is called,
 * passing the Response to the caller's handler; the fetch, list and store operations also offer
 * executeAs, which deserializes that Response into FavoriteResponse or a list of them.
 */
package com.landalix.client.with_bugs.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.with_bugs.model.FavoriteRequest;
import com.landalix.client.with_bugs.model.FavoriteResponse;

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

public class FavoriteApi {

    /**
     * Invoked once per created operation; sharing between operations depends on whether it returns
     * new builders.
     */
    private Supplier<RequestSpecBuilder> reqSpecSupplier;
    private Consumer<RequestSpecBuilder> reqSpecCustomizer;

    private FavoriteApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        this.reqSpecSupplier = reqSpecSupplier;
    }

    public static FavoriteApi favorite(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        return new FavoriteApi(reqSpecSupplier);
    }

    /**
     * Runs the customizer at creation time and before the operation constructor, so headers that
     * the constructor sets win over the same headers set here.
     */
    private RequestSpecBuilder createReqSpec() {
        RequestSpecBuilder reqSpec = reqSpecSupplier.get();
        if (reqSpecCustomizer != null) {
            reqSpecCustomizer.accept(reqSpec);
        }
        return reqSpec;
    }

    /**
     * Builds one of each of the four operations, calling the supplier and the customizer four
     * times.
     */
    public List<Oper> getAllOperations() {
        return Arrays.asList(deleteFavorite(), getFavorite(), getFavorites(), storeFavorite());
    }

    public DeleteFavoriteOper deleteFavorite() {
        return new DeleteFavoriteOper(createReqSpec());
    }

    public GetFavoriteOper getFavorite() {
        return new GetFavoriteOper(createReqSpec());
    }

    public GetFavoritesOper getFavorites() {
        return new GetFavoritesOper(createReqSpec());
    }

    public StoreFavoriteOper storeFavorite() {
        return new StoreFavoriteOper(createReqSpec());
    }

    /**
     * Replaces any earlier customizer, and only operations created after this call see it.
     */
    public FavoriteApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        this.reqSpecCustomizer = reqSpecCustomizer;
        return this;
    }

    /**
     * Deletes a favorite by id with DELETE /favorites/{favoriteId}. It has no executeAs, so the
     * handler alone decides what execute returns, e.g. r -> r.statusCode().
     */
    public static class DeleteFavoriteOper implements Oper {

        public static final Method REQ_METHOD = Method.DELETE;
        public static final String REQ_URI = "/favorites/{favoriteId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String FAVORITE_ID_PATH = "favoriteId";

        public DeleteFavoriteOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        /**
         * Builds the request and response specs at call time, so path parameters and
         * customizations made earlier are all applied; RestAssured enforces the response spec
         * before the handler runs.
         */
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
                    RestAssured.given()
                            .spec(reqSpec.build())
                            .expect().spec(respSpec.build())
                            .when().request(REQ_METHOD, REQ_URI)
            );
        }

        /**
         * Fills the {favoriteId} placeholder; it must be set before execute or the URI template
         * cannot resolve.
         */
        public DeleteFavoriteOper favoriteIdPath(Object favoriteId) {
            reqSpec.addPathParam(FAVORITE_ID_PATH, favoriteId);
            return this;
        }

        /**
         * Applies the customizer immediately to this operation's builder, after the Accept default
         * set by the constructor.
         */
        public DeleteFavoriteOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public DeleteFavoriteOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    /**
     * Fetches one favorite with GET /favorites/{favoriteId}; needs favoriteIdPath before execute.
     */
    public static class GetFavoriteOper implements Oper {

        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/favorites/{favoriteId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String FAVORITE_ID_PATH = "favoriteId";

        public GetFavoriteOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
                    RestAssured.given()
                            .spec(reqSpec.build())
                            .expect().spec(respSpec.build())
                            .when().request(REQ_METHOD, REQ_URI)
            );
        }

        /**
         * The handler must return a Response, which is then deserialized into FavoriteResponse.
         */
        public FavoriteResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<FavoriteResponse>() {
            }.getType();
            return execute(handler)
                    .as(type);
        }

        public GetFavoriteOper favoriteIdPath(Object favoriteId) {
            reqSpec.addPathParam(FAVORITE_ID_PATH, favoriteId);
            return this;
        }

        public GetFavoriteOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public GetFavoriteOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    /**
     * Lists favorites with GET /favorites; takes no path parameter or body.
     */
    public static class GetFavoritesOper implements Oper {

        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/favorites";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;


        public GetFavoritesOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
                    RestAssured.given()
                            .spec(reqSpec.build())
                            .expect().spec(respSpec.build())
                            .when().request(REQ_METHOD, REQ_URI)
            );
        }

        /**
         * The target is List<FavoriteResponse>. A class literal cannot express the element type,
         * so the TypeToken carries it to the mapper, which can then build FavoriteResponse
         * elements.
         */
        public List<FavoriteResponse> executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<List<FavoriteResponse>>() {
            }.getType();
            return execute(handler)
                    .as(type);
        }

        public GetFavoritesOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public GetFavoritesOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    /**
     * Stores a favorite with POST /favorites, sending a FavoriteRequest as JSON and reading the
     * reply as a FavoriteResponse.
     */
    public static class StoreFavoriteOper implements Oper {

        public static final Method REQ_METHOD = Method.POST;
        public static final String REQ_URI = "/favorites";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;


        public StoreFavoriteOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
                    RestAssured.given()
                            .spec(reqSpec.build())
                            .expect().spec(respSpec.build())
                            .when().request(REQ_METHOD, REQ_URI)
            );
        }

        public FavoriteResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<FavoriteResponse>() {
            }.getType();
            return execute(handler)
                    .as(type);
        }

        /**
         * Sets the only body; a later call replaces it, and it is serialized as JSON per the
         * constructor's content type.
         */
        public StoreFavoriteOper body(FavoriteRequest favoriteRequest) {
            reqSpec.setBody(favoriteRequest);
            return this;
        }

        public StoreFavoriteOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        /**
         * Expectations added here, for example a status code, are checked when execute runs.
         */
        public StoreFavoriteOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }
}
