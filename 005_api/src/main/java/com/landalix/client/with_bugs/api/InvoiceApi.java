/*
 * Builds and sends HTTP requests to invoice endpoints with REST Assured, one small operation
 * object per endpoint. A caller gets an InvoiceApi from invoice(), can set a shared request
 * customizer with reqSpec(), and then asks for an operation. Each operation takes a
 * RequestSpecBuilder from the supplier and adds its own Accept header, plus a Content-Type header
 * for writes. Path parameters, query parameters or a body are then collected through chained
 * setters. execute() turns both builders into specs, sends the request and hands the Response to
 * the caller's function, while executeAs() also maps the response body onto a model type.
 */
package com.landalix.client.with_bugs.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.with_bugs.model.InvoiceRequest;
import com.landalix.client.with_bugs.model.InvoiceResponse;
import com.landalix.client.with_bugs.model.InvoiceStatusRequest;
import com.landalix.client.with_bugs.model.PaginatedInvoiceResponse;
import com.landalix.client.with_bugs.model.UpdateResponse;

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

import static io.restassured.RestAssured.given;

public class InvoiceApi {
    /**
     * Called once for each operation created, so every operation starts from whatever builder this
     * supplier returns at that moment.
     */
    private Supplier<RequestSpecBuilder> reqSpecSupplier;
    /**
     * Optional; when set, it runs on each new builder in createReqSpec before the operation's
     * constructor adds its own headers.
     */
    private Consumer<RequestSpecBuilder> reqSpecCustomizer;

    private InvoiceApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        this.reqSpecSupplier = reqSpecSupplier;
    }

    /**
     * The only way to construct the class; the supplier is stored and not called until an
     * operation is requested.
     */
    public static InvoiceApi invoice(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        return new InvoiceApi(reqSpecSupplier);
    }

    /**
     * Gets a builder and runs the customizer on it if one is set; a null customizer, either never
     * set or cleared by reqSpec(null), leaves the builder as supplied.
     */
    private RequestSpecBuilder createReqSpec() {
        RequestSpecBuilder reqSpec = this.reqSpecSupplier.get();
        if (this.reqSpecCustomizer != null) {
            this.reqSpecCustomizer.accept(reqSpec);
        }
        return reqSpec;
    }

    /**
     * Creates all six operations at once, each through createReqSpec, so they all get the
     * customizer current at this call. None has path parameters or a body yet, so those whose URI
     * holds {invoiceId} still need invoiceIdPath before execute.
     */
    public List<Oper> getAllOperations() {
        return Arrays.asList(getInvoice(), getInvoices(), searchInvoice(),
                storeInvoice(), updateInvoice(), updateInvoiceStatus()
        );
    }

    public GetInvoiceOper getInvoice() {
        return new GetInvoiceOper(createReqSpec());
    }

    public GetInvoicesOper getInvoices() {
        return new GetInvoicesOper(createReqSpec());
    }

    public SearchInvoiceOper searchInvoice() {
        return new SearchInvoiceOper(createReqSpec());
    }

    public StoreInvoiceOper storeInvoice() {
        return new StoreInvoiceOper(createReqSpec());
    }

    public UpdateInvoiceOper updateInvoice() {
        return new UpdateInvoiceOper(createReqSpec());
    }

    public UpdateInvoiceStatusOper updateInvoiceStatus() {
        return new UpdateInvoiceStatusOper(createReqSpec());
    }

    /**
     * Replaces any earlier customizer and returns this for chaining. It affects only operations
     * created after the call, because builders of existing operations were already customized.
     */
    public InvoiceApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        this.reqSpecCustomizer = reqSpecCustomizer;
        return this;
    }

    /**
     * Sends GET to one invoice, with the id filled into the {invoiceId} template.
     */
    public static class GetInvoiceOper implements Oper {
        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/invoices/{invoiceId}";

        public static final String INVOICE_ID_PATH = "invoiceId";

        /**
         * Adds the Accept header to the supplied builder and starts an empty response spec; the
         * builder reference is kept, so later setters and customizers change it in place.
         */
        public GetInvoiceOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            this.reqSpec.setAccept("application/json");
            this.respSpec = new ResponseSpecBuilder();
        }

        /**
         * Both builders are built here, at send time, so every setter called before execute
         * counts. The response spec is attached through expect(), so expectations added via
         * respSpec are checked on this request. The handler's return value is passed straight
         * back.
         */
        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(
                    given()
                    .spec(reqSpec.build())
                    .expect()
                    .spec(respSpec.build())
                    .when().request(REQ_METHOD, REQ_URI)
            );
        }

        /**
         * The handler must return a Response, for example r -> r, or a function that logs and then
         * returns r. That body is deserialized into InvoiceResponse using a Type captured by
         * TypeToken.
         */
        public InvoiceResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<InvoiceResponse>() {}.getType();
            return execute(handler).as(type);
        }

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Binds the value for {invoiceId}; with 42 the request goes to /invoices/42.
         */
        public GetInvoiceOper invoiceIdPath(Object invoiceId) {
            reqSpec.addPathParam(INVOICE_ID_PATH, invoiceId);
            return this;
        }

        /**
         * Runs the consumer on this operation's own builder right away, so it can add headers or
         * parameters beyond the named setters.
         */
        public GetInvoiceOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        /**
         * Expectations added here, such as an expected status code, are checked during execute.
         */
        public GetInvoiceOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * Sends GET to the invoice list; this class adds no path or query parameters itself, so any
     * others go through reqSpec.
     */
    public static class GetInvoicesOper implements Oper {
        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/invoices";

        public GetInvoicesOper(RequestSpecBuilder reqSpec) {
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
                    .when().request(REQ_METHOD, REQ_URI)
            );
        }

        /**
         * Same flow as GetInvoiceOper.executeAs, but the body is mapped to
         * PaginatedInvoiceResponse.
         */
        public PaginatedInvoiceResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<PaginatedInvoiceResponse>() {}.getType();
            return execute(handler).as(type);
        }

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public GetInvoicesOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public GetInvoicesOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * Sends GET /invoices/search with the search term in query parameter q.
     */
    public static class SearchInvoiceOper implements Oper {
        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/invoices/search";

        public static final String Q_QUERY = "q";

        public SearchInvoiceOper(RequestSpecBuilder reqSpec) {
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
                    .when().request(REQ_METHOD, REQ_URI)
            );
        }

        public PaginatedInvoiceResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<PaginatedInvoiceResponse>() {}.getType();
            return execute(handler).as(type);
        }

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Passes every given value under the single name q; qQuery("a", "b") sends q=a&q=b.
         */
        public SearchInvoiceOper qQuery(Object... q) {
            reqSpec.addQueryParam(Q_QUERY, q);
            return this;
        }

        public SearchInvoiceOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public SearchInvoiceOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * Sends POST /invoices with an InvoiceRequest body and reads back an InvoiceResponse.
     */
    public static class StoreInvoiceOper implements Oper {
        public static final Method REQ_METHOD = Method.POST;
        public static final String REQ_URI = "/invoices";

        /**
         * Content-Type is set to JSON so that the object given to body() is serialized as JSON
         * when the spec is built.
         */
        public StoreInvoiceOper(RequestSpecBuilder reqSpec) {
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
                    .when().request(REQ_METHOD, REQ_URI)
            );
        }

        public InvoiceResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<InvoiceResponse>() {}.getType();
            return execute(handler).as(type);
        }

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Stores the object on the builder; a second call replaces the first body.
         */
        public StoreInvoiceOper body(InvoiceRequest invoiceRequest) {
            reqSpec.setBody(invoiceRequest);
            return this;
        }

        public StoreInvoiceOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public StoreInvoiceOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * Sends PUT /invoices/{invoiceId} with an InvoiceRequest body and maps the reply to
     * UpdateResponse; the caller sets both invoiceIdPath and body before execute.
     */
    public static class UpdateInvoiceOper implements Oper {
        public static final Method REQ_METHOD = Method.PUT;
        public static final String REQ_URI = "/invoices/{invoiceId}";

        public static final String INVOICE_ID_PATH = "invoiceId";

        public UpdateInvoiceOper(RequestSpecBuilder reqSpec) {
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
                    .when().request(REQ_METHOD, REQ_URI)
            );
        }

        public UpdateResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<UpdateResponse>() {}.getType();
            return execute(handler).as(type);
        }

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public UpdateInvoiceOper body(InvoiceRequest invoiceRequest) {
            reqSpec.setBody(invoiceRequest);
            return this;
        }

        /**
         * Same binding as GetInvoiceOper.invoiceIdPath, for the PUT URI.
         */
        public UpdateInvoiceOper invoiceIdPath(Object invoiceId) {
            reqSpec.addPathParam(INVOICE_ID_PATH, invoiceId);
            return this;
        }

        public UpdateInvoiceOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public UpdateInvoiceOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * Sends PUT /invoices/{invoiceId}/status, carrying an InvoiceStatusRequest instead of a full
     * InvoiceRequest.
     */
    public static class UpdateInvoiceStatusOper implements Oper {
        public static final Method REQ_METHOD = Method.PUT;
        public static final String REQ_URI = "/invoices/{invoiceId}/status";

        public static final String INVOICE_ID_PATH = "invoiceId";

        public UpdateInvoiceStatusOper(RequestSpecBuilder reqSpec) {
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
                    .when().request(REQ_METHOD, REQ_URI)
            );
        }

        public UpdateResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<UpdateResponse>() {}.getType();
            return execute(handler).as(type);
        }

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Accepts only the status request type, so a full invoice cannot be passed through this
         * setter; reqSpec can still set other bodies.
         */
        public UpdateInvoiceStatusOper body(InvoiceStatusRequest invoiceStatusRequest) {
            reqSpec.setBody(invoiceStatusRequest);
            return this;
        }

        /**
         * Fills {invoiceId} in the status URI; with 7 the path becomes /invoices/7/status.
         */
        public UpdateInvoiceStatusOper invoiceIdPath(Object invoiceId) {
            reqSpec.addPathParam(INVOICE_ID_PATH, invoiceId);
            return this;
        }

        public UpdateInvoiceStatusOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public UpdateInvoiceStatusOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }
}
