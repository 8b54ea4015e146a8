/*
 * Wraps the single GET /images endpoint in a fluent RestAssured operation. ImageApi takes a
 * builder from a supplier, applies an optional customizer and hands it to a GetImagesOper; that
 * operation's execute sends the request and passes the Response to a handler, while executeAs
 * deserializes it into a list of ImageResponse.
 */
package com.landalix.client.with_bugs.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.with_bugs.model.ImageResponse;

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

public class ImageApi {

    private Supplier<RequestSpecBuilder> reqSpecSupplier;
    private Consumer<RequestSpecBuilder> reqSpecCustomizer;

    private ImageApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        this.reqSpecSupplier = reqSpecSupplier;
    }

    public static ImageApi image(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        return new ImageApi(reqSpecSupplier);
    }

    /**
     * The customizer runs before the operation sets its Accept header, so that header is
     * overwritten by the constructor.
     */
    private RequestSpecBuilder createReqSpec() {
        RequestSpecBuilder reqSpec = reqSpecSupplier.get();
        if (reqSpecCustomizer != null) {
            reqSpecCustomizer.accept(reqSpec);
        }
        return reqSpec;
    }

    /**
     * Returns a fixed-size list holding one new GetImagesOper.
     */
    public List<Oper> getAllOperations() {
        return Arrays.asList(getImages());
    }

    public GetImagesOper getImages() {
        return new GetImagesOper(createReqSpec());
    }

    /**
     * Replaces any earlier customizer; only operations created after this call use it.
     */
    public ImageApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        this.reqSpecCustomizer = reqSpecCustomizer;
        return this;
    }

    /**
     * Lists images with GET /images, with no path parameters or body.
     */
    public static class GetImagesOper implements Oper {

        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/images";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;


        public GetImagesOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        /**
         * Specs are built at call time, so customizations made earlier are included.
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
         * The TypeToken keeps the ImageResponse element type of the list, which a plain class
         * literal could not express.
         */
        public List<ImageResponse> executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<List<ImageResponse>>() {
            }.getType();
            return execute(handler)
                    .as(type);
        }

        public GetImagesOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public GetImagesOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }
}
