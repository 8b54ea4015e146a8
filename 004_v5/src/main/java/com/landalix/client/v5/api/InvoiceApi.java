/*
 * Builds and sends REST Assured requests for the invoice endpoints and turns their JSON responses
 * into model objects. InvoiceApi holds a supplier of request spec builders and an optional
 * customizer. Each factory method takes a fresh builder from the supplier, runs the customizer on
 * it and wraps it in an operation object. Each operation fixes its HTTP method and URI template,
 * sets the Accept header (and Content-Type where a body is sent), and lets the caller add path or
 * query parameters, a body and request or response tweaks. execute then sends the request and
 * hands the Response to a caller handler, and executeAs also parses the body into a model type.
 */
package com.landalix.client.v5.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.v5.model.InvoiceRequest;
import com.landalix.client.v5.model.InvoiceResponse;
import com.landalix.client.v5.model.InvoiceStatusRequest;
import com.landalix.client.v5.model.PaginatedInvoiceResponse;
import com.landalix.client.v5.model.StoreGuestInvoiceRequest;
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
import javax.annotation.Nullable;

import static io.restassured.RestAssured.given;

public class InvoiceApi {

    /**
     * Called once for every operation created. Each operation mutates the builder it gets, so the
     * supplier should return a new builder on each call, or settings from one operation leak into
     * the next.
     */
    private Supplier<RequestSpecBuilder> reqSpecSupplier;
    /**
     * Null until reqSpec(...) is called. It only affects operations created after it is set,
     * because it runs inside createReqSpec rather than at execute time.
     */
    private Consumer<RequestSpecBuilder> reqSpecCustomizer;

    private InvoiceApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        this.reqSpecSupplier = reqSpecSupplier;
    }

    public static InvoiceApi invoice(Supplier<RequestSpecBuilder> reqSpecSupplier) {
        return new InvoiceApi(reqSpecSupplier);
    }

    /**
     * The supplier runs first and the customizer second, and the operation constructor runs after
     * both. So an Accept or Content-Type set by the customizer is replaced by the one the
     * operation sets.
     */
    private RequestSpecBuilder createReqSpec() {
        RequestSpecBuilder reqSpec = reqSpecSupplier.get();
        if (reqSpecCustomizer != null) {
            reqSpecCustomizer.accept(reqSpec);
        }
        return reqSpec;
    }

    /**
     * Each call creates ten new operations, one per factory method, so the supplier and customizer
     * each run ten times. None of them has path parameters, a query or a body set yet.
     */
    public List<Oper> getAllOperations() {
        return Arrays.asList(
                downloadPDF(),
                downloadPDFStatus(),
                getInvoice(),
                getInvoices(),
                patchInvoice(),
                searchInvoice(),
                storeGuestInvoice(),
                storeInvoice(),
                updateInvoice(),
                updateInvoiceStatus()
        );
    }

    public DownloadPDFOper downloadPDF() {
        return new DownloadPDFOper(createReqSpec());
    }

    public DownloadPDFStatusOper downloadPDFStatus() {
        return new DownloadPDFStatusOper(createReqSpec());
    }

    public GetInvoiceOper getInvoice() {
        return new GetInvoiceOper(createReqSpec());
    }

    public GetInvoicesOper getInvoices() {
        return new GetInvoicesOper(createReqSpec());
    }

    public PatchInvoiceOper patchInvoice() {
        return new PatchInvoiceOper(createReqSpec());
    }

    public SearchInvoiceOper searchInvoice() {
        return new SearchInvoiceOper(createReqSpec());
    }

    public StoreGuestInvoiceOper storeGuestInvoice() {
        return new StoreGuestInvoiceOper(createReqSpec());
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
     * Replaces any earlier customizer; passing null turns customization off. Operations already
     * handed out keep the settings they were built with.
     */
    public InvoiceApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
        this.reqSpecCustomizer = reqSpecCustomizer;
        return this;
    }

    /**
     * Sends GET to the download-pdf URI. invoiceNumberPath must be called before execute, because
     * the template holds an {invoice_number} placeholder. executeAs parses the reply as
     * InvoiceResponse.
     */
    public static class DownloadPDFOper implements Oper {
        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/invoices/{invoice_number}/download-pdf";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        /**
         * Must match the placeholder name inside REQ_URI exactly, or the path value is not
         * substituted.
         */
        public static final String INVOICE_NUMBER_PATH = "invoice_number";

        /**
         * Sets Accept to JSON after the API-level customizer has run. Starts with an empty
         * ResponseSpecBuilder, so no response expectations apply until respSpec(...) adds some.
         */
        public DownloadPDFOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            // Both specs are built only here, so every path, query, body and spec change made on
            // this operation beforehand is included. The handler gets the raw Response, can check
            // or extract from it, and its result is returned unchanged.
            return handler.apply(given().spec(reqSpec.build()).expect().spec(respSpec.build())
                    .when()
                    .request(REQ_METHOD, REQ_URI));
        }

        /**
         * The handler must return a Response, for example r -> r or one that validates status
         * first. The anonymous TypeToken subclass captures the full generic type, and
         * Response.as(Type) deserializes the body into that type.
         */
        public InvoiceResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<InvoiceResponse>() {
            }.getType();
            return execute(handler).as(type);
        }

        public DownloadPDFOper invoiceNumberPath(Object invoiceNumber) {
            reqSpec.addPathParam(INVOICE_NUMBER_PATH, invoiceNumber);
            return this;
        }

        /**
         * Runs the customizer at once on this operation's builder, unlike InvoiceApi.reqSpec,
         * which stores its customizer for operations created later.
         */
        public DownloadPDFOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        /**
         * Changes made here become expectations that REST Assured checks when execute sends the
         * request, before the handler sees the Response.
         */
        public DownloadPDFOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * Same flow as DownloadPDFOper but against the download-pdf-status URI. It also needs
     * invoiceNumberPath before execute and parses the reply as InvoiceResponse.
     */
    public static class DownloadPDFStatusOper implements Oper {
        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/invoices/{invoice_number}/download-pdf-status";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String INVOICE_NUMBER_PATH = "invoice_number";

        public DownloadPDFStatusOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(given().spec(reqSpec.build()).expect().spec(respSpec.build())
                    .when()
                    .request(REQ_METHOD, REQ_URI));
        }

        /**
         * Uses the same InvoiceResponse type as the PDF download. The body must therefore be JSON
         * that fits that model, or deserialization fails.
         */
        public InvoiceResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<InvoiceResponse>() {
            }.getType();
            return execute(handler).as(type);
        }

        public DownloadPDFStatusOper invoiceNumberPath(Object invoiceNumber) {
            reqSpec.addPathParam(INVOICE_NUMBER_PATH, invoiceNumber);
            return this;
        }

        public DownloadPDFStatusOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public DownloadPDFStatusOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * Sends GET to /invoices/{invoiceId}. invoiceIdPath fills the placeholder; the value is turned
     * into text when the URI is built, so a number or a string both work.
     */
    public static class GetInvoiceOper implements Oper {
        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/invoices/{invoiceId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String INVOICE_ID_PATH = "invoiceId";

        public GetInvoiceOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(given().spec(reqSpec.build()).expect().spec(respSpec.build())
                    .when()
                    .request(REQ_METHOD, REQ_URI));
        }

        public InvoiceResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<InvoiceResponse>() {
            }.getType();
            return execute(handler).as(type);
        }

        /**
         * The placeholder here is invoiceId, not invoice_number as in the download operations, so
         * the two kinds of identifier are not interchangeable between these builders.
         */
        public GetInvoiceOper invoiceIdPath(Object invoiceId) {
            reqSpec.addPathParam(INVOICE_ID_PATH, invoiceId);
            return this;
        }

        public GetInvoiceOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public GetInvoiceOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * Sends GET to /invoices with an optional page query and parses the reply as
     * PaginatedInvoiceResponse. With no pageQuery call, no page parameter is sent at all.
     */
    public static class GetInvoicesOper implements Oper {
        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/invoices";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String PAGE_QUERY = "page";

        public GetInvoicesOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(given().spec(reqSpec.build()).expect().spec(respSpec.build())
                    .when()
                    .request(REQ_METHOD, REQ_URI));
        }

        public PaginatedInvoiceResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<PaginatedInvoiceResponse>() {
            }.getType();
            return execute(handler).as(type);
        }

        /**
         * The varargs go straight to addQueryParam as its value list. pageQuery(2) sends page=2,
         * while pageQuery(1, 2) sends the parameter once per value: page=1&page=2.
         */
        public GetInvoicesOper pageQuery(Object... page) {
            reqSpec.addQueryParam(PAGE_QUERY, page);
            return this;
        }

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
     * Sends PATCH to /invoices/{invoiceId} with a JSON body and parses the reply as
     * UpdateResponse. Both invoiceIdPath and body should be set before execute.
     */
    public static class PatchInvoiceOper implements Oper {
        public static final Method REQ_METHOD = Method.PATCH;
        public static final String REQ_URI = "/invoices/{invoiceId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String INVOICE_ID_PATH = "invoiceId";

        public PatchInvoiceOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            // Content-Type tells REST Assured to serialize the body object set through body(...)
            // as JSON.
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(given().spec(reqSpec.build()).expect().spec(respSpec.build())
                    .when()
                    .request(REQ_METHOD, REQ_URI));
        }

        public UpdateResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<UpdateResponse>() {
            }.getType();
            return execute(handler).as(type);
        }

        /**
         * setBody stores the object; serialization happens only when execute builds the spec.
         * Changes made to the object before execute are therefore sent.
         */
        public PatchInvoiceOper body(@Nonnull InvoiceRequest invoiceRequest) {
            reqSpec.setBody(invoiceRequest);
            return this;
        }

        public PatchInvoiceOper invoiceIdPath(Object invoiceId) {
            reqSpec.addPathParam(INVOICE_ID_PATH, invoiceId);
            return this;
        }

        public PatchInvoiceOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public PatchInvoiceOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * Sends GET to /invoices/search with optional q and page queries and parses the reply as
     * PaginatedInvoiceResponse. Each query takes varargs, so several values per parameter are
     * possible.
     */
    public static class SearchInvoiceOper implements Oper {
        public static final Method REQ_METHOD = Method.GET;
        public static final String REQ_URI = "/invoices/search";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String Q_QUERY = "q";
        public static final String PAGE_QUERY = "page";

        public SearchInvoiceOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(given().spec(reqSpec.build()).expect().spec(respSpec.build())
                    .when()
                    .request(REQ_METHOD, REQ_URI));
        }

        public PaginatedInvoiceResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<PaginatedInvoiceResponse>() {
            }.getType();
            return execute(handler).as(type);
        }

        /**
         * Like pageQuery, each value given becomes a separate q parameter. qQuery("a", "b") sends
         * q=a&q=b.
         */
        public SearchInvoiceOper qQuery(Object... q) {
            reqSpec.addQueryParam(Q_QUERY, q);
            return this;
        }

        public SearchInvoiceOper pageQuery(Object... page) {
            reqSpec.addQueryParam(PAGE_QUERY, page);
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
     * Sends POST to /invoices/guest with a JSON body and parses the reply as InvoiceResponse. The
     * URI has no placeholder, so only body is needed before execute.
     */
    public static class StoreGuestInvoiceOper implements Oper {
        public static final Method REQ_METHOD = Method.POST;
        public static final String REQ_URI = "/invoices/guest";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public StoreGuestInvoiceOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(given().spec(reqSpec.build()).expect().spec(respSpec.build())
                    .when()
                    .request(REQ_METHOD, REQ_URI));
        }

        public InvoiceResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<InvoiceResponse>() {
            }.getType();
            return execute(handler).as(type);
        }

        /**
         * Takes a StoreGuestInvoiceRequest, unlike the InvoiceRequest used by the other create and
         * update operations.
         */
        public StoreGuestInvoiceOper body(@Nonnull StoreGuestInvoiceRequest storeGuestInvoiceRequest) {
            reqSpec.setBody(storeGuestInvoiceRequest);
            return this;
        }

        public StoreGuestInvoiceOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
            reqSpecCustomizer.accept(reqSpec);
            return this;
        }

        public StoreGuestInvoiceOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
            respSpecCustomizer.accept(respSpec);
            return this;
        }
    }

    /**
     * Sends POST to /invoices, the same URI that GetInvoicesOper reads with GET. It requires an
     * InvoiceRequest body and parses the reply as InvoiceResponse.
     */
    public static class StoreInvoiceOper implements Oper {
        public static final Method REQ_METHOD = Method.POST;
        public static final String REQ_URI = "/invoices";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public StoreInvoiceOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(given().spec(reqSpec.build()).expect().spec(respSpec.build())
                    .when()
                    .request(REQ_METHOD, REQ_URI));
        }

        public InvoiceResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<InvoiceResponse>() {
            }.getType();
            return execute(handler).as(type);
        }

        public StoreInvoiceOper body(@Nonnull InvoiceRequest invoiceRequest) {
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
     * Sends PUT to /invoices/{invoiceId} with an InvoiceRequest body, the same URI and body type
     * as PatchInvoiceOper but a different HTTP method, and parses the reply as UpdateResponse.
     */
    public static class UpdateInvoiceOper implements Oper {
        public static final Method REQ_METHOD = Method.PUT;
        public static final String REQ_URI = "/invoices/{invoiceId}";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String INVOICE_ID_PATH = "invoiceId";

        public UpdateInvoiceOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(given().spec(reqSpec.build()).expect().spec(respSpec.build())
                    .when()
                    .request(REQ_METHOD, REQ_URI));
        }

        public UpdateResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<UpdateResponse>() {
            }.getType();
            return execute(handler).as(type);
        }

        public UpdateInvoiceOper body(@Nonnull InvoiceRequest invoiceRequest) {
            reqSpec.setBody(invoiceRequest);
            return this;
        }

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
     * Sends PUT to /invoices/{invoiceId}/status with an InvoiceStatusRequest body and parses the
     * reply as UpdateResponse.
     */
    public static class UpdateInvoiceStatusOper implements Oper {
        public static final Method REQ_METHOD = Method.PUT;
        public static final String REQ_URI = "/invoices/{invoiceId}/status";

        private RequestSpecBuilder reqSpec;
        private ResponseSpecBuilder respSpec;

        public static final String INVOICE_ID_PATH = "invoiceId";

        public UpdateInvoiceStatusOper(RequestSpecBuilder reqSpec) {
            this.reqSpec = reqSpec;
            reqSpec.setContentType("application/json");
            reqSpec.setAccept("application/json");
            respSpec = new ResponseSpecBuilder();
        }

        @Override
        public <T> T execute(Function<Response, T> handler) {
            return handler.apply(given().spec(reqSpec.build()).expect().spec(respSpec.build())
                    .when()
                    .request(REQ_METHOD, REQ_URI));
        }

        public UpdateResponse executeAs(Function<Response, Response> handler) {
            Type type = new TypeToken<UpdateResponse>() {
            }.getType();
            return execute(handler).as(type);
        }

        public UpdateInvoiceStatusOper body(@Nullable InvoiceStatusRequest invoiceStatusRequest) {
            reqSpec.setBody(invoiceStatusRequest);
            return this;
        }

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
