/*
 * A REST Assured client for a cart service. CartApi keeps a supplier of request builders and an
 * optional customizer, and each factory method turns one fresh builder into an operation object
 * for a single endpoint. An operation sets its JSON headers, gathers path parameters, a body and
 * response expectations through fluent setters, and sends the request only when execute is called,
 * passing the raw Response to a caller-supplied handler. The executeAs variants then deserialize
 * that Response into a typed model. Order matters: the CartApi customizer must be set before an
 * operation is created, and path parameters and bodies must be set before execute.
 */
package com.landalix.client.v5.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.v5.model.AddItemRequest;
import com.landalix.client.v5.model.CartCreatedResponse;
import com.landalix.client.v5.model.CartItemAddedResponse;
import com.landalix.client.v5.model.CartResponse;
import com.landalix.client.v5.model.UpdateResponse;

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

import static io.restassured.RestAssured.given;

public class CartApi {

    /**
     * Called once per operation created, and the builder it returns becomes owned by that
     * operation, which mutates it through its setters.
     */
    private Supplier<RequestSpecBuilder> reqSpecSupplier;
    /**
     * Stays null until reqSpec(...) is called. It is applied only to builders created after that
     * call, not to operations already handed out.
     */
    private Consumer<RequestSpecBuilder> reqSpecCustomizer;

    private CartApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        this.reqSpecSupplier = reqSpecSupplier;
    }

    public static CartApi cart(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        return new CartApi(reqSpecSupplier);
    }

    /**
     * The supplier runs first and the customizer second, so the customizer can override the
     * supplier's defaults. Each operation constructor then sets Accept (and sometimes
     * Content-Type) afterwards, so those headers win over any set here.
     */
    private RequestSpecBuilder createReqSpec() {
        RequestSpecBuilder reqSpec = reqSpecSupplier.get();
        if (reqSpecCustomizer != null) reqSpecCustomizer.accept(reqSpec);
        return reqSpec;
    }

    /**
     * Builds six independent operations, each from its own createReqSpec call, so parameters set
     * on one never reach another.
     */
    public List<Oper> getAllOperations() {
        return Arrays.asList(addItem(), createCart(), deleteCart(), deleteProductFromCart(), getCart(), updateCartQuantity());
    }

    public AddItemOper addItem() {
        return new AddItemOper(createReqSpec());
    }

    public CreateCartOper createCart() {
        return new CreateCartOper(createReqSpec());
    }

    public DeleteCartOper deleteCart() {
        return new DeleteCartOper(createReqSpec());
    }

    public DeleteProductFromCartOper deleteProductFromCart() {
        return new DeleteProductFromCartOper(createReqSpec());
    }

    public GetCartOper getCart() {
        return new GetCartOper(createReqSpec());
    }

    public UpdateCartQuantityOper updateCartQuantity() {
        return new UpdateCartQuantityOper(createReqSpec());
    }

    /**
     * Replaces any earlier customizer and returns this for chaining. For example,
     * cart(s).reqSpec(c).getCart() applies c to the GET request, but an operation obtained before
     * reqSpec(c) was called does not get c.
     */
    public CartApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        this.reqSpecCustomizer = reqSpecCustomizer;
        return this;
    }

    /**
     * Sends POST /carts/{id} with a JSON body. The {id} placeholder has to be filled through
     * idPath before execute.
     */
    public static class AddItemOper implements Oper {
        public static final Method REQ_METHOD = Method.POST;
        public static final String REQ_URI = "/carts/{id}";

        private RequestSpecBuilder reqSpec;
        /**
         * Starts empty, so no status or body expectations are checked unless respSpec adds them.
         */
        private ResponseSpecBuilder respSpec;

        public static final String ID_PATH = "id";

        public AddItemOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            this.reqSpec.setContentType("application/json");
            this.reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        /**
         * Both specs are built only here, at call time, so every setter call made before execute
         * is included. The response spec is attached through expect(), so REST Assured checks the
         * response against it before the handler sees the Response. Whatever the handler returns
         * is passed straight back.
         */
        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
                    given()
                            .spec(reqSpec.build())
                            .expect()
                            .spec(respSpec.build())
                            .when()
                            .request(REQ_METHOD, REQ_URI)
            );
        }

        /**
         * The handler must return a Response, for example Function.identity() or one that adds its
         * own checks. The body of that Response is then mapped into CartItemAddedResponse. The
         * anonymous TypeToken subclass captures the full generic Type that as(Type) needs.
         */
        public CartItemAddedResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<CartItemAddedResponse>() {
            }.getType();
            return execute(handler).as(type);
        }

        /**
         * Replaces any earlier body. The object is serialized according to the JSON content type
         * set in the constructor.
         */
        public AddItemOper body(@Nonnull AddItemRequest addItemRequest) {
            reqSpec.setBody(addItemRequest);
            return this;
        }

        /**
         * Binds the value to the {id} placeholder in REQ_URI. Without it, the template cannot be
         * resolved when execute sends the request.
         */
        public AddItemOper idPath(Object id) {
            reqSpec.addPathParam(ID_PATH, id);
            return this;
        }

        /**
         * Runs the customizer at once on this operation's builder, unlike CartApi.reqSpec, which
         * stores its customizer for later builders.
         */
        public AddItemOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        /**
         * Lets callers add expectations, such as an expected status code, that execute will
         * enforce.
         */
        public AddItemOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    /**
     * Sends POST /carts with no path parameters and no body. Only Accept is set, with no
     * Content-Type, because nothing is sent.
     */
    public static class CreateCartOper implements Oper {
        public static final Method REQ_METHOD = Method.POST;
        public static final String REQ_URI = "/carts";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;


        public CreateCartOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            this.reqSpec.setAccept("application/json");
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
                            .request(REQ_METHOD, REQ_URI)
            );
        }

        public CartCreatedResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<CartCreatedResponse>() {
            }.getType();
            return execute(handler).as(type);
        }

        public CreateCartOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public CreateCartOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    /**
     * Sends DELETE /carts/{cartId}. There is no executeAs here, so the caller's handler alone
     * decides what to extract from the Response.
     */
    public static class DeleteCartOper implements Oper {
        public static final Method REQ_METHOD = Method.DELETE;
        public static final String REQ_URI = "/carts/{cartId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String CART_ID_PATH = "cartId";

        public DeleteCartOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            this.reqSpec.setAccept("application/json");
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
                            .request(REQ_METHOD, REQ_URI)
            );
        }

        /**
         * Fills the {cartId} placeholder. It must be called before execute.
         */
        public DeleteCartOper cartIdPath(Object cartId) {
            reqSpec.addPathParam(CART_ID_PATH, cartId);
            return this;
        }

        public DeleteCartOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public DeleteCartOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    /**
     * Sends DELETE /carts/{cartId}/product/{productId}. Both cartIdPath and productIdPath must be
     * called before execute, or the template stays unresolved.
     */
    public static class DeleteProductFromCartOper implements Oper {
        public static final Method REQ_METHOD = Method.DELETE;
        public static final String REQ_URI = "/carts/{cartId}/product/{productId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String CART_ID_PATH = "cartId";
        public static final String PRODUCT_ID_PATH = "productId";

        public DeleteProductFromCartOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            this.reqSpec.setAccept("application/json");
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
                            .request(REQ_METHOD, REQ_URI)
            );
        }

        public DeleteProductFromCartOper cartIdPath(Object cartId) {
            reqSpec.addPathParam(CART_ID_PATH, cartId);
            return this;
        }

        public DeleteProductFromCartOper productIdPath(Object productId) {
            reqSpec.addPathParam(PRODUCT_ID_PATH, productId);
            return this;
        }

        public DeleteProductFromCartOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public DeleteProductFromCartOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    /**
     * Sends GET /carts/{cartId} and, through executeAs, maps the reply into CartResponse.
     */
    public static class GetCartOper implements Oper {
        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/carts/{cartId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String CART_ID_PATH = "cartId";

        public GetCartOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            this.reqSpec.setAccept("application/json");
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
                            .request(REQ_METHOD, REQ_URI)
            );
        }

        /**
         * Same pattern as the other executeAs methods: the handler may validate or pass the
         * Response through, and its body is then read as CartResponse.
         */
        public CartResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<CartResponse>() {
            }.getType();
            return execute(handler).as(type);
        }

        public GetCartOper cartIdPath(Object cartId) {
            reqSpec.addPathParam(CART_ID_PATH, cartId);
            return this;
        }

        public GetCartOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public GetCartOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    /**
     * Sends PUT /carts/{cartId}/product/quantity with a JSON body. Like addItem, it sets both
     * Content-Type and Accept.
     */
    public static class UpdateCartQuantityOper implements Oper {
        public static final Method REQ_METHOD = Method.PUT;
        public static final String REQ_URI = "/carts/{cartId}/product/quantity";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String CART_ID_PATH = "cartId";

        public UpdateCartQuantityOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            this.reqSpec.setContentType("application/json");
            this.reqSpec.setAccept("application/json");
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
                            .request(REQ_METHOD, REQ_URI)
            );
        }

        /**
         * Reads the handler's returned Response body as UpdateResponse.
         */
        public UpdateResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<UpdateResponse>() {
            }.getType();
            return execute(handler).as(type);
        }

        /**
         * Takes the same AddItemRequest model that addItem sends, and replaces any body set
         * earlier on this builder.
         */
        public UpdateCartQuantityOper body(@Nonnull AddItemRequest addItemRequest) {
            reqSpec.setBody(addItemRequest);
            return this;
        }

        public UpdateCartQuantityOper cartIdPath(Object cartId) {
            reqSpec.addPathParam(CART_ID_PATH, cartId);
            return this;
        }

        public UpdateCartQuantityOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public UpdateCartQuantityOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }
}
