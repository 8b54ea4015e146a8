/*
 * Builds and runs RestAssured requests against the invoice endpoints: list, search, fetch, create,
 * delete, and status update. An InvoiceApi holds a request-builder supplier and an optional
 * customizer, and each factory method hands a newly customized builder to a nested operation
 * class. The caller chains setters on that operation, which fill in path parameters, query
 * parameters, the body or response expectations. Then `execute` or `executeAs` builds both specs,
 * sends the request and passes the Response on. Each operation owns its builder, so one
 * operation's settings stay separate from another's only when the supplier returns a distinct
 * builder per call.
 */
package com.landalix.client.v3.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.v3.model.InvoiceRequest;
import com.landalix.client.v3.model.InvoiceResponse;
import com.landalix.client.v3.model.PaginatedInvoiceResponse;
import com.landalix.client.v3.model.UpdateInvoiceStatusRequest;
import com.landalix.client.v3.model.UpdateResponse;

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

public class InvoiceApi {
	/**
	 * Called once for every operation created; if it returns the same builder each time, those
	 * operations share path parameters, headers and bodies.
	 */
	private Supplier<RequestSpecBuilder> reqSpecSupplier;
	/**
	 * Null until `reqSpec` is called; while null, builders from the supplier are used unchanged.
	 */
	private Consumer<RequestSpecBuilder> reqSpecCustomizer;

	private InvoiceApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
		this.reqSpecSupplier = reqSpecSupplier;
	}

	public static InvoiceApi invoice(final Supplier<RequestSpecBuilder> reqSpecSupplier) {
		return new InvoiceApi(reqSpecSupplier);
	}

	/**
	 * The customizer runs here, before the operation constructor adds its own Accept and
	 * Content-Type settings, so those constructor settings are applied after it.
	 */
	private RequestSpecBuilder createReqSpec() {
		RequestSpecBuilder reqSpec = reqSpecSupplier.get();
		if (reqSpecCustomizer != null) {
			reqSpecCustomizer.accept(reqSpec);
		}
		return reqSpec;
	}

	/**
	 * Each call creates six new, unconfigured operations in a fixed order, each with its own
	 * builder obtained through `createReqSpec`; path parameters and bodies still have to be set
	 * before executing them.
	 */
	public List<Oper> getAllOperations() {
		return Arrays.asList(
			deleteInvoice(),
			getInvoice(),
			getInvoices(),
			searchInvoice(),
			storeInvoice(),
			updateInvoiceStatus());
	}

	public DeleteInvoiceOper deleteInvoice() {
		return new DeleteInvoiceOper(createReqSpec());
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

	public UpdateInvoiceStatusOper updateInvoiceStatus() {
		return new UpdateInvoiceStatusOper(createReqSpec());
	}

	/**
	 * Replaces any earlier customizer rather than adding to it, and only affects operations
	 * created after this call, for example `invoice(s).reqSpec(c).getInvoice()`.
	 */
	public InvoiceApi reqSpec(final Consumer<RequestSpecBuilder> reqSpecCustomizer) {
		this.reqSpecCustomizer = reqSpecCustomizer;
		return this;
	}

	/**
	 * Sends DELETE to the single-invoice URI; the other operation classes below follow the same
	 * pattern and differ only in method, URI, headers and setters.
	 */
	public static class DeleteInvoiceOper implements Oper {
		public static final Method REQ_METHOD = Method.DELETE;
		public static final String REQ_URI = "/invoices/{invoiceId}";

		public static final String INVOICE_ID_PATH = "invoiceId";

		private RequestSpecBuilder reqSpec;
		private ResponseSpecBuilder respSpec;

		/**
		 * Mutates the builder it is given, so that builder should not be reused for a different
		 * operation.
		 */
		public DeleteInvoiceOper(RequestSpecBuilder reqSpec) {
			this.reqSpec = reqSpec;
			reqSpec.setAccept("application/json");
			respSpec = new ResponseSpecBuilder();
		}

		@Override
		public <T> T execute(final Function<Response, T> handler) {
			return handler.apply(
				RestAssured.given().spec(reqSpec.build())
					.expect().spec(respSpec.build())
					.when().request(REQ_METHOD, REQ_URI));
		}

		/**
		 * Fills the `{invoiceId}` placeholder in REQ_URI; for example, 42 yields `/invoices/42`.
		 * If it is never called, the template has no value to resolve.
		 */
		public DeleteInvoiceOper invoiceIdPath(final Object invoiceId) {
			reqSpec.addPathParam(INVOICE_ID_PATH, invoiceId);
			return this;
		}

		/**
		 * Unlike the class-level customizer, which is stored for later operations, this one runs
		 * immediately on this operation's builder.
		 */
		public DeleteInvoiceOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
			reqSpecCustomizer.accept(reqSpec);
			return this;
		}

		/**
		 * Use this to add status or body expectations, which are enforced when `execute` builds
		 * the response spec.
		 */
		public DeleteInvoiceOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
			respSpecCustomizer.accept(respSpec);
			return this;
		}
	}


	public static class GetInvoiceOper implements Oper {
		public static final Method REQ_METHOD = Method.GET;
		public static final String REQ_URI = "/invoices/{invoiceId}";

		public static final String INVOICE_ID_PATH = "invoiceId";

		private RequestSpecBuilder reqSpec;
		private ResponseSpecBuilder respSpec;

		public GetInvoiceOper(RequestSpecBuilder reqSpec) {
			this.reqSpec = reqSpec;
			reqSpec.setAccept("application/json");
			respSpec = new ResponseSpecBuilder();
		}

		@Override
		public <T> T execute(final Function<Response, T> handler) {
			return handler.apply(
				RestAssured.given().spec(reqSpec.build())
					.expect().spec(respSpec.build())
					.when().request(REQ_METHOD, REQ_URI));
		}

		/**
		 * Execute request and cast the result.
		 */
		public InvoiceResponse executeAs(
			final Function<Response, io.restassured.response.Response> handler) {
			// The anonymous TypeToken subclass captures the target type for the body mapping; for
			// this non-generic class it amounts to InvoiceResponse.class.
			final Type type = new TypeToken<InvoiceResponse>() {}.getType();
			// The handler has to return the Response itself, for example `r -> r`, because
			// `as(type)` deserializes the body of whatever it returns.
			return this.<io.restassured.response.Response>execute(handler)
				.as(type);
		}


		public GetInvoiceOper invoiceIdPath(final Object invoiceId) {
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


	public static class GetInvoicesOper implements Oper {
		public static final Method REQ_METHOD = Method.GET;
		public static final String REQ_URI = "/invoices";

		public static final String PAGE_QUERY = "page";

		private RequestSpecBuilder reqSpec;
		private ResponseSpecBuilder respSpec;

		/**
		 * Sends no body, so only Accept is set and no Content-Type.
		 */
		public GetInvoicesOper(RequestSpecBuilder reqSpec) {
			this.reqSpec = reqSpec;
			reqSpec.setAccept("application/json");
			respSpec = new ResponseSpecBuilder();
		}

		@Override
		public <T> T execute(final Function<Response, T> handler) {
			return handler.apply(
				RestAssured.given().spec(reqSpec.build())
					.expect().spec(respSpec.build())
					.when().request(REQ_METHOD, REQ_URI));
		}

		/**
		 * Execute request and cast the result.
		 */
		public PaginatedInvoiceResponse executeAs(
			final Function<Response, io.restassured.response.Response> handler) {
			final Type type = new TypeToken<PaginatedInvoiceResponse>() {}.getType();
			return this.<io.restassured.response.Response>execute(handler)
				.as(type);
		}


		/**
		 * Each vararg becomes a value of the `page` parameter; for example, `pageQuery(2)`
		 * produces `/invoices?page=2`, and several values repeat the parameter.
		 */
		public GetInvoicesOper pageQuery(final Object... page) {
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


	public static class SearchInvoiceOper implements Oper {
		public static final Method REQ_METHOD = Method.GET;
		public static final String REQ_URI = "/invoices/search";

		public static final String Q_QUERY = "q";
		public static final String PAGE_QUERY = "page";

		private RequestSpecBuilder reqSpec;
		private ResponseSpecBuilder respSpec;

		/**
		 * Query parameters are added only when `qQuery` or `pageQuery` is called; the URI itself
		 * carries none.
		 */
		public SearchInvoiceOper(RequestSpecBuilder reqSpec) {
			this.reqSpec = reqSpec;
			reqSpec.setAccept("application/json");
			respSpec = new ResponseSpecBuilder();
		}

		@Override
		public <T> T execute(final Function<Response, T> handler) {
			return handler.apply(
				RestAssured.given().spec(reqSpec.build())
					.expect().spec(respSpec.build())
					.when().request(REQ_METHOD, REQ_URI));
		}

		/**
		 * Execute request and cast the result.
		 */
		public PaginatedInvoiceResponse executeAs(
			final Function<Response, io.restassured.response.Response> handler) {
			final Type type = new TypeToken<PaginatedInvoiceResponse>() {}.getType();
			return this.<io.restassured.response.Response>execute(handler)
				.as(type);
		}


		/**
		 * Adds the search term as the `q` parameter, so `qQuery("acme")` with `pageQuery(1)`
		 * yields `/invoices/search?q=acme&page=1`.
		 */
		public SearchInvoiceOper qQuery(final Object... q) {
			reqSpec.addQueryParam(Q_QUERY, q);
			return this;
		}


		public SearchInvoiceOper pageQuery(final Object... page) {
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


	public static class StoreInvoiceOper implements Oper {
		public static final Method REQ_METHOD = Method.POST;
		public static final String REQ_URI = "/invoices";


		private RequestSpecBuilder reqSpec;
		private ResponseSpecBuilder respSpec;

		/**
		 * Sets Content-Type to JSON because the body object is serialized according to it when the
		 * spec is built.
		 */
		public StoreInvoiceOper(RequestSpecBuilder reqSpec) {
			this.reqSpec = reqSpec;
			reqSpec.setContentType("application/json");
			reqSpec.setAccept("application/json");
			respSpec = new ResponseSpecBuilder();
		}

		@Override
		public <T> T execute(final Function<Response, T> handler) {
			return handler.apply(
				RestAssured.given().spec(reqSpec.build())
					.expect().spec(respSpec.build())
					.when().request(REQ_METHOD, REQ_URI));
		}

		/**
		 * Execute request and cast the result.
		 */
		public InvoiceResponse executeAs(
			final Function<Response, io.restassured.response.Response> handler) {
			// Deserializes the body returned by the create call into an InvoiceResponse.
			final Type type = new TypeToken<InvoiceResponse>() {}.getType();
			return this.<io.restassured.response.Response>execute(handler)
				.as(type);
		}


		/**
		 * The InvoiceRequest is kept in the builder and serialized only when `execute` builds the
		 * request spec.
		 */
		public StoreInvoiceOper body(@Nonnull final InvoiceRequest invoiceRequest) {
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


	public static class UpdateInvoiceStatusOper implements Oper {
		public static final Method REQ_METHOD = Method.PUT;
		public static final String REQ_URI = "/invoices/{invoiceId}/status";

		public static final String INVOICE_ID_PATH = "invoiceId";

		private RequestSpecBuilder reqSpec;
		private ResponseSpecBuilder respSpec;

		/**
		 * Like the store operation, declares JSON for both the sent body and the expected reply.
		 */
		public UpdateInvoiceStatusOper(RequestSpecBuilder reqSpec) {
			this.reqSpec = reqSpec;
			reqSpec.setContentType("application/json");
			reqSpec.setAccept("application/json");
			respSpec = new ResponseSpecBuilder();
		}

		@Override
		public <T> T execute(final Function<Response, T> handler) {
			return handler.apply(
				RestAssured.given().spec(reqSpec.build())
					.expect().spec(respSpec.build())
					.when().request(REQ_METHOD, REQ_URI));
		}

		/**
		 * Execute request and cast the result.
		 */
		public UpdateResponse executeAs(
			final Function<Response, io.restassured.response.Response> handler) {
			// Maps the reply body to UpdateResponse instead of the invoice model used by the fetch
			// and create operations.
			final Type type = new TypeToken<UpdateResponse>() {}.getType();
			return this.<io.restassured.response.Response>execute(handler)
				.as(type);
		}


		/**
		 * Marked nullable, so the status update can be sent without a body object.
		 */
		public UpdateInvoiceStatusOper body(@Nullable final UpdateInvoiceStatusRequest updateInvoiceStatusRequest) {
			reqSpec.setBody(updateInvoiceStatusRequest);
			return this;
		}

		/**
		 * Fills `{invoiceId}` in `/invoices/{invoiceId}/status`; for example, 7 yields
		 * `/invoices/7/status`.
		 */
		public UpdateInvoiceStatusOper invoiceIdPath(final Object invoiceId) {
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
