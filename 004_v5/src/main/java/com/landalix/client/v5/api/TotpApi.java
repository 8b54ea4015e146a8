/*
 * Builds REST Assured calls for the two TOTP endpoints, POST /totp/setup and POST /totp/verify.
 * totp stores a supplier of request builders. Each operation factory calls createReqSpec, which
 * takes a fresh builder from that supplier and runs the stored customizer on it. An operation then
 * sets its own headers and lets the caller adjust its request and response builders. On execute it
 * builds both specs, sends the request and hands the Response to a handler. executeAs then maps
 * the handler's Response onto the model type.
 */
package com.landalix.client.v5.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.v5.model.TotpSetupResponse;
import com.landalix.client.v5.model.TotpVerifyRequest;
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

/**
 * Entry point for the TOTP endpoints of the logged-in user, whose token the caller adds through
 * reqSpec. Each method returns a new, mutable operation with builders of its own.
 */
public class TotpApi {

    /**
     * Called once per operation. It must hand out a new builder each time, or two operations would
     * write headers and bodies into one shared builder.
     */
    private Supplier<RequestSpecBuilder> reqSpecSupplier;
    /**
     * Stays null until reqSpec is called; createReqSpec then skips it.
     */
    private Consumer<RequestSpecBuilder> reqSpecCustomizer;

    private TotpApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        this.reqSpecSupplier = reqSpecSupplier;
    }

    /**
     * The private constructor leaves the customizer null, so a new group adds nothing to the
     * supplier's builders.
     */
    public static TotpApi totp(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        return new TotpApi(reqSpecSupplier);
    }

    /**
     * Calls the supplier once per operation. The shared customizer runs before the operation
     * constructor sets its Content-Type and Accept.
     */
    private RequestSpecBuilder createReqSpec() {
        RequestSpecBuilder reqSpec = reqSpecSupplier.get();
        if (reqSpecCustomizer != null) reqSpecCustomizer.accept(reqSpec);
        return reqSpec;
    }

    /**
     * Calls both factories, so each call gets two new operations on two new builders, setup first
     * and verify second.
     */
    public List<Oper> getAllOperations() {
        return Arrays.asList(setupTotp(), verifyTotp());
    }

    public SetupTotpOper setupTotp() {
        return new SetupTotpOper(createReqSpec());
    }

    public VerifyTotpOper verifyTotp() {
        return new VerifyTotpOper(createReqSpec());
    }

    /**
     * Replaces any earlier customizer. Operations already created keep their builders.
     */
    public TotpApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        this.reqSpecCustomizer = reqSpecCustomizer;
        return this;
    }

    /**
     * Hands out a new TOTP secret for the user; no body is sent.
     */
    public static class SetupTotpOper implements Oper {
        public static final Method REQ_METHOD = Method.POST;
        public static final String REQ_URI = "/totp/setup";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public SetupTotpOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            // Only Accept is set, since setup sends no body that would need a Content-Type.
            this.reqSpec.setAccept("application/json");
            // A new response builder has no expectations, so execute checks nothing about the
            // answer unless respSpec adds a check.
            this.respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            // Both specs are rebuilt on every call, so customizations made after an earlier
            // execute still apply. A failed expectation from respSpec surfaces as an
            // AssertionError before the handler sees the Response.
            return handler.apply(
                    given()
                            .spec(reqSpec.build())
                            .expect()
                            .spec(respSpec.build())
                            .when()
                            .request(REQ_METHOD, REQ_URI)
            );
        }

        public TotpSetupResponse executeAs(Function<Response, Response> handler) {
            // The anonymous TypeToken subclass supplies the Type that Response.as uses to map the
            // body with the object mapper in the builder's config.
            Type type = new TypeToken<TotpSetupResponse>() {
            }.getType();
            // The handler must give back a Response, usually r -> r, because the mapping runs on
            // what it returns.
            return execute(handler).as(type);
        }

        public SetupTotpOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            // Runs the customizer on this operation's builder at once, whereas TotpApi.reqSpec
            // only stores its customizer for later operations.
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public SetupTotpOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    /**
     * Checks a code made from the secret of the last setup.
     */
    public static class VerifyTotpOper implements Oper {
        public static final Method REQ_METHOD = Method.POST;
        public static final String REQ_URI = "/totp/verify";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public VerifyTotpOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            // JSON Content-Type matches the TotpVerifyRequest body that body() places on the
            // builder.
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

        public UpdateResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<UpdateResponse>() {
            }.getType();
            // The answer is mapped as UpdateResponse; the test reads its success flag.
            return execute(handler).as(type);
        }

        public VerifyTotpOper body(@Nonnull TotpVerifyRequest totpVerifyRequest) {
            reqSpec.setBody(totpVerifyRequest);
            return this;
        }

        public VerifyTotpOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        public VerifyTotpOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }
}
