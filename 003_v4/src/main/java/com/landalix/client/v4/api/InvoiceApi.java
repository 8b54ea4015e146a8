package com.landalix.client.v4.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.v4.model.InvoiceRequest;
import com.landalix.client.v4.model.InvoiceResponse;
import com.landalix.client.v4.model.InvoiceStatusRequest;
import com.landalix.client.v4.model.PaginatedInvoiceResponse;
import com.landalix.client.v4.model.UpdateResponse;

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
import javax.annotation.Nullable;

/**
 * Fluent client for the invoice endpoints. Each accessor wraps a builder taken from the supplier
 * in a new operation object, so per-operation settings do not leak into other operations unless
 * the supplier returns one shared builder.
 */
public class InvoiceApi {

    private Supplier<RequestSpecBuilder> reqSpecSupplier;
    /**
     * Optional. It stays null until reqSpec(...) is called, and createReqSpec skips it while it is
     * null.
     */
    private Consumer<RequestSpecBuilder> reqSpecCustomizer;

    private InvoiceApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        this.reqSpecSupplier = reqSpecSupplier;
    }

    /**
     * Public entrypoint for the Invoice API.
     * @param reqSpecSupplier A provider for an upstream {@see io.restassured.builder.RequestSpecBuilder}
     * @return The api itself
     */
    public static InvoiceApi invoice(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        return new InvoiceApi(reqSpecSupplier);
    }

    private RequestSpecBuilder createReqSpec() {
        // Runs once per operation created, and six times for every getAllOperations call.
        RequestSpecBuilder reqSpec = this.reqSpecSupplier.get();
        // Applied when the operation is created, not when it executes. Operations obtained before
        // reqSpec(...) was called keep the earlier setting. The constructor of each operation then
        // adds its own headers on top.
        if (this.reqSpecCustomizer != null)
            this.reqSpecCustomizer.accept(reqSpec);
        return reqSpec;
    }

    /**
     * Return a list of all endpoints under Invoice
     * @return The operations list
     */
    public List<Oper> getAllOperations() {
        // Creates six new operations in this fixed order. Those with a path placeholder or a body
        // still need invoiceIdPath or body before execute.
        return Arrays.asList(getInvoice(), getInvoices(), searchInvoice(), storeInvoice(), updateInvoice(), updateInvoiceStatus());
    }

    /**
     * Access methods related to the GET /invoices/{invoiceId} endpoint
     */
    public GetInvoiceOper getInvoice() {
        return new GetInvoiceOper(createReqSpec());
    }

    /**
     * Access methods related to the GET /invoices endpoint
     */
    public GetInvoicesOper getInvoices() {
        return new GetInvoicesOper(createReqSpec());
    }

    /**
     * Access methods related to the GET /invoices/search endpoint
     */
    public SearchInvoiceOper searchInvoice() {
        return new SearchInvoiceOper(createReqSpec());
    }

    /**
     * Access methods related to the POST /invoices endpoint
     */
    public StoreInvoiceOper storeInvoice() {
        return new StoreInvoiceOper(createReqSpec());
    }

    /**
     * Access methods related to the PUT /invoices/{invoiceId} endpoint
     */
    public UpdateInvoiceOper updateInvoice() {
        return new UpdateInvoiceOper(createReqSpec());
    }

    /**
     * Access methods related to the PUT /invoices/{invoiceId}/status endpoint
     */
    public UpdateInvoiceStatusOper updateInvoiceStatus() {
        return new UpdateInvoiceStatusOper(createReqSpec());
    }

    /**
     * Replaces any earlier customizer instead of combining with it, and affects only operations
     * created afterwards.
     */
    public InvoiceApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        this.reqSpecCustomizer = reqSpecCustomizer;
        return this;
    }

    public static class GetInvoiceOper implements Oper {

        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/invoices/{invoiceId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Constructor for GetInvoiceOper.
         * @param reqSpec An initialized {@see io.restassured.builder.RequestSpecBuilder}
         */
        public GetInvoiceOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            this.reqSpec.setAccept("application/json");
            // Starts empty, so execute asserts nothing about the response unless respSpec(...)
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
            // Both specs are built only now, so every change made to this operation before the
            // call is sent. Repeated calls send repeated requests with the same settings.
            return handler.apply(RestAssured.given()
                    .spec(this.reqSpec.build())
                    .expect()
                    .spec(this.respSpec.build())
                    .when()
                    .request(REQ_METHOD, REQ_URI));
        }

        /**
         * Executes the operation defined by this instance
         * @return The result casted into a {@see com.landalix.client.v4.model.InvoiceResponse}
         */
        public InvoiceResponse executeAs(Function<Response, Response> handler) {
            final Type type = new TypeToken<InvoiceResponse>() {}.getType();
            // The handler must hand back a Response, because its result is deserialized into
            // InvoiceResponse here. Function.identity() passes the raw response through.
            return execute(handler).as(type);
        }

        /**
         * Must equal the placeholder name in REQ_URI, or the placeholder is left unfilled.
         */
        public static final String INVOICE_ID_PATH = "invoiceId";

        /**
         * Needed before execute, because REQ_URI contains {invoiceId}. For example,
         * invoiceIdPath(12) gives /invoices/12.
         */
        public GetInvoiceOper invoiceIdPath(Object invoiceId) {
            this.reqSpec.addPathParam(INVOICE_ID_PATH, invoiceId);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.RequestSpecBuilder}.
         */
        public GetInvoiceOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            // The customizer runs immediately on this operation's builder. The Accept header set
            // by the constructor is already present when it runs.
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.ResponseSpecBuilder}.
         */
        public GetInvoiceOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            // Expectations added here are verified when execute receives the response, before the
            // handler runs.
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    public static class GetInvoicesOper implements Oper {

        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/invoices";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Constructor for GetInvoicesOper.
         * @param reqSpec An initialized {@see io.restassured.builder.RequestSpecBuilder}
         */
        public GetInvoicesOper(RequestSpecBuilder reqSpec) {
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
         * @return The result casted into a {@see com.landalix.client.v4.model.PaginatedInvoiceResponse}
         */
        public PaginatedInvoiceResponse executeAs(Function<Response, Response> handler) {
            final Type type = new TypeToken<PaginatedInvoiceResponse>() {}.getType();
            return execute(handler).as(type);
        }

        public static final String PAGE_QUERY = "page";

        /**
         * Each value passed becomes its own page parameter. For example, pageQuery(2) sends
         * ?page=2, and pageQuery(1, 2) sends page=1&page=2. If this is never called, no page
         * parameter is sent.
         */
        public GetInvoicesOper pageQuery(Object... page) {
            this.reqSpec.addQueryParam(PAGE_QUERY, page);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.RequestSpecBuilder}.
         */
        public GetInvoicesOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.ResponseSpecBuilder}.
         */
        public GetInvoicesOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    /**
     * Reads the same paginated shape as GET /invoices, but the results are filtered by the q
     * parameter.
     */
    public static class SearchInvoiceOper implements Oper {

        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/invoices/search";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Constructor for SearchInvoiceOper.
         * @param reqSpec An initialized {@see io.restassured.builder.RequestSpecBuilder}
         */
        public SearchInvoiceOper(RequestSpecBuilder reqSpec) {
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
         * @return The result casted into a {@see com.landalix.client.v4.model.PaginatedInvoiceResponse}
         */
        public PaginatedInvoiceResponse executeAs(Function<Response, Response> handler) {
            final Type type = new TypeToken<PaginatedInvoiceResponse>() {}.getType();
            return execute(handler).as(type);
        }

        public static final String Q_QUERY = "q";

        /**
         * Works like pageQuery. For example, qQuery("abc") sends ?q=abc. If it is never called, no
         * q parameter is sent.
         */
        public SearchInvoiceOper qQuery(Object... q) {
            this.reqSpec.addQueryParam(Q_QUERY, q);
            return this;
        }
        public static final String PAGE_QUERY = "page";

        /**
         * Combines with qQuery in one query string. For example, qQuery("abc").pageQuery(2) sends
         * ?q=abc&page=2.
         */
        public SearchInvoiceOper pageQuery(Object... page) {
            this.reqSpec.addQueryParam(PAGE_QUERY, page);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.RequestSpecBuilder}.
         */
        public SearchInvoiceOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.ResponseSpecBuilder}.
         */
        public SearchInvoiceOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    public static class StoreInvoiceOper implements Oper {

        public static final Method REQ_METHOD = Method.POST;
        public static final String REQ_URI = "/invoices";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Constructor for StoreInvoiceOper.
         * @param reqSpec An initialized {@see io.restassured.builder.RequestSpecBuilder}
         */
        public StoreInvoiceOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            // Content-Type is set because this operation sends a JSON body. The GET operations in
            // this class set Accept only.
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
         * @return The result casted into a {@see com.landalix.client.v4.model.InvoiceResponse}
         */
        public InvoiceResponse executeAs(Function<Response, Response> handler) {
            final Type type = new TypeToken<InvoiceResponse>() {}.getType();
            return execute(handler).as(type);
        }

        /**
         * The InvoiceRequest is sent as the JSON body of the POST. The same request type is used
         * by UpdateInvoiceOper.
         */
        public StoreInvoiceOper body(@Nonnull InvoiceRequest invoiceRequest) {
            this.reqSpec.setBody(invoiceRequest);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.RequestSpecBuilder}.
         */
        public StoreInvoiceOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.ResponseSpecBuilder}.
         */
        public StoreInvoiceOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    /**
     * Needs both invoiceIdPath and body before execute. The URI carries the placeholder, and the
     * PUT carries the invoice data.
     */
    public static class UpdateInvoiceOper implements Oper {

        public static final Method REQ_METHOD = Method.PUT;
        public static final String REQ_URI = "/invoices/{invoiceId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Constructor for UpdateInvoiceOper.
         * @param reqSpec An initialized {@see io.restassured.builder.RequestSpecBuilder}
         */
        public UpdateInvoiceOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            // Set for the same reason as in StoreInvoiceOper: this operation sends an
            // InvoiceRequest as JSON.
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
         * @return The result casted into a {@see com.landalix.client.v4.model.UpdateResponse}
         */
        public UpdateResponse executeAs(Function<Response, Response> handler) {
            final Type type = new TypeToken<UpdateResponse>() {}.getType();
            // Deserializes into UpdateResponse, not InvoiceResponse, even though the request body
            // type matches StoreInvoiceOper.
            return execute(handler).as(type);
        }

        public UpdateInvoiceOper body(@Nonnull InvoiceRequest invoiceRequest) {
            this.reqSpec.setBody(invoiceRequest);
            return this;
        }

        public static final String INVOICE_ID_PATH = "invoiceId";

        /**
         * Needed before execute, because REQ_URI contains {invoiceId}. For example,
         * invoiceIdPath(12) gives /invoices/12.
         */
        public UpdateInvoiceOper invoiceIdPath(Object invoiceId) {
            this.reqSpec.addPathParam(INVOICE_ID_PATH, invoiceId);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.RequestSpecBuilder}.
         */
        public UpdateInvoiceOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.ResponseSpecBuilder}.
         */
        public UpdateInvoiceOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }

    /**
     * Shares the {invoiceId} placeholder with UpdateInvoiceOper, but sends an InvoiceStatusRequest
     * to the /status sub-path instead of a full InvoiceRequest.
     */
    public static class UpdateInvoiceStatusOper implements Oper {

        public static final Method REQ_METHOD = Method.PUT;
        public static final String REQ_URI = "/invoices/{invoiceId}/status";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Constructor for UpdateInvoiceStatusOper.
         * @param reqSpec An initialized {@see io.restassured.builder.RequestSpecBuilder}
         */
        public UpdateInvoiceStatusOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            this.reqSpec.setContentType("application/json");
            // Content-Type is set in the constructor whether or not body(...) is ever called.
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
         * @return The result casted into a {@see com.landalix.client.v4.model.UpdateResponse}
         */
        public UpdateResponse executeAs(Function<Response, Response> handler) {
            final Type type = new TypeToken<UpdateResponse>() {}.getType();
            // The handler must return a Response. Function.identity() deserializes the response as
            // received into UpdateResponse.
            return execute(handler).as(type);
        }

        public UpdateInvoiceStatusOper body(@Nullable InvoiceStatusRequest invoiceStatusRequest) {
            this.reqSpec.setBody(invoiceStatusRequest);
            return this;
        }

        public static final String INVOICE_ID_PATH = "invoiceId";

        /**
         * Needed before execute, because REQ_URI contains {invoiceId}. For example,
         * invoiceIdPath(12) gives /invoices/12/status.
         */
        public UpdateInvoiceStatusOper invoiceIdPath(Object invoiceId) {
            this.reqSpec.addPathParam(INVOICE_ID_PATH, invoiceId);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.RequestSpecBuilder}.
         */
        public UpdateInvoiceStatusOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(this.reqSpec);
            return this;
        }

        /**
         * Applies changes to the internal {@see io.restassured.builder.ResponseSpecBuilder}.
         */
        public UpdateInvoiceStatusOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(this.respSpec);
            return this;
        }
    }
}
