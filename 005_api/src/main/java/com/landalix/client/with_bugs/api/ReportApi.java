/*
 * Builds and sends GET requests to seven report endpoints through REST Assured. A ReportApi holds
 * a supplier of request builders and an optional customizer. Each factory method gets a builder
 * from createReqSpec and hands it to a nested operation object. That object sets a JSON Accept
 * header, owns an empty response builder, and lets callers add query parameters or further
 * settings. execute then builds both specs, sends the request and passes the Response to a
 * caller's handler, while executeAs maps the handler's Response into a typed list.
 */
package com.landalix.client.with_bugs.api;

import com.google.gson.reflect.TypeToken;
import com.landalix.client.with_bugs.model.AverageSalesPerMonthResponse;
import com.landalix.client.with_bugs.model.AverageSalesPerWeekResponse;
import com.landalix.client.with_bugs.model.CustomersByCountryResponse;
import com.landalix.client.with_bugs.model.TopPurchasedProductsResponse;
import com.landalix.client.with_bugs.model.TopSellingCategoriesResponse;
import com.landalix.client.with_bugs.model.TotalSalesOfYearsResponse;
import com.landalix.client.with_bugs.model.TotalSalesPerCountryResponse;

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

public class ReportApi {
	/**
	 * Called once for each operation created; the operation then changes whatever builder it gets
	 * (Accept header, query parameters), so a supplier that returns one shared instance carries
	 * those changes into later operations.
	 */
	private Supplier<RequestSpecBuilder> reqSpecSupplier;
	/**
	 * Stays null until reqSpec(...) is called; from then on it runs on every builder made, but
	 * operations created earlier are not touched.
	 */
	private Consumer<RequestSpecBuilder> reqSpecCustomizer;

	/**
	 * Private, so instances come only from the static report factory.
	 */
	private ReportApi(Supplier<RequestSpecBuilder> reqSpecSupplier) {
		this.reqSpecSupplier = reqSpecSupplier;
	}

	public static ReportApi report(Supplier<RequestSpecBuilder> reqSpecSupplier) {
		return new ReportApi(reqSpecSupplier);
	}

	/**
	 * The supplier runs first and the customizer second, so the customizer sees and can override
	 * the base settings; the operation constructor runs after both and overwrites any Accept
	 * header set here.
	 */
	private RequestSpecBuilder createReqSpec() {
		RequestSpecBuilder reqSpec = reqSpecSupplier.get();
		if (reqSpecCustomizer != null) {
			reqSpecCustomizer.accept(reqSpec);
		}
		return reqSpec;
	}

	/**
	 * Each of the seven entries calls createReqSpec on its own, so the supplier runs seven times;
	 * the list from Arrays.asList has a fixed size.
	 */
	public List<Oper> getAllOperations() {
		return Arrays.asList(getAverageSalesPerMonth(), getAverageSalesPerWeek(), getBestSellingCategories(), getCustomersByCountry(),
				getTopPurchasedProducts(), getTotalSalesOfYears(), getTotalSalesPerCountry());
	}

	public GetAverageSalesPerMonthOper getAverageSalesPerMonth() {
		return new GetAverageSalesPerMonthOper(createReqSpec());
	}

	public GetAverageSalesPerWeekOper getAverageSalesPerWeek() {
		return new GetAverageSalesPerWeekOper(createReqSpec());
	}

	public GetBestSellingCategoriesOper getBestSellingCategories() {
		return new GetBestSellingCategoriesOper(createReqSpec());
	}

	public GetCustomersByCountryOper getCustomersByCountry() {
		return new GetCustomersByCountryOper(createReqSpec());
	}

	public GetTopPurchasedProductsOper getTopPurchasedProducts() {
		return new GetTopPurchasedProductsOper(createReqSpec());
	}

	public GetTotalSalesOfYearsOper getTotalSalesOfYears() {
		return new GetTotalSalesOfYearsOper(createReqSpec());
	}

	public GetTotalSalesPerCountryOper getTotalSalesPerCountry() {
		return new GetTotalSalesPerCountryOper(createReqSpec());
	}

	/**
	 * Replaces any earlier customizer instead of chaining it, and passing null turns customizing
	 * off; returns this, so report(supplier).reqSpec(c).getTotalSalesOfYears() works in one chain.
	 */
	public ReportApi reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
		this.reqSpecCustomizer = reqSpecCustomizer;
		return this;
	}

	/**
	 * Operation for GET /reports/average-sales-per-month, with an optional year query and a list
	 * of AverageSalesPerMonthResponse as its typed result.
	 */
	public static class GetAverageSalesPerMonthOper implements Oper {
		public static final Method REQ_METHOD = Method.GET;
		public static final String REQ_URI = "/reports/average-sales-per-month";

		private RequestSpecBuilder reqSpec;
		private ResponseSpecBuilder respSpec;

		public GetAverageSalesPerMonthOper(RequestSpecBuilder reqSpec) {
			this.reqSpec = reqSpec;
			// Set here, after any api-level customizer has run, so this value wins over one set
			// there; a later reqSpec(...) call on this operation can still change it.
			this.reqSpec.setAccept("application/json");
			// Starts empty, so execute checks nothing about the response unless respSpec(...) adds
			// expectations.
			this.respSpec = new ResponseSpecBuilder();
		}

		@Override
		public <T> T execute(Function<Response, T> handler) {
			// Both builders are built only now, so query parameters and customizers added before
			// this call are all sent; REST Assured checks the response expectations as the request
			// runs and throws on a mismatch before the handler is reached.
			return handler.apply(RestAssured.given().spec(reqSpec.build()).expect().spec(respSpec.build()).when().request(REQ_METHOD, REQ_URI));
		}

		/**
		 * The handler must give back a Response, such as r -> r; its body is then mapped into the
		 * list type. The anonymous TypeToken subclass keeps the element type, which erasure would
		 * drop from a plain List.class.
		 */
		public List<AverageSalesPerMonthResponse> executeAs(Function<Response, Response> handler) {
			Type typeRespObj = new TypeToken<List<AverageSalesPerMonthResponse>>() {
			}.getType();
			return this.execute(handler).as(typeRespObj);
		}

		public static final String YEAR_QUERY = "year";

		/**
		 * yearQuery(2021) sends ?year=2021; several values passed in one call all go under the
		 * same year name.
		 */
		public GetAverageSalesPerMonthOper yearQuery(Object... year) {
			this.reqSpec.addQueryParam(YEAR_QUERY, year);
			return this;
		}

		/**
		 * Runs the customizer at once on this operation's own builder, unlike ReportApi.reqSpec,
		 * which stores a customizer for builders made later.
		 */
		public GetAverageSalesPerMonthOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
			reqSpecCustomizer.accept(reqSpec);
			return this;
		}

		/**
		 * Runs at once on the response builder; the expectations it adds are checked when execute
		 * sends the request.
		 */
		public GetAverageSalesPerMonthOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
			respSpecCustomizer.accept(respSpec);
			return this;
		}
	}

	/**
	 * Same flow as the per-month operation, but against /reports/average-sales-per-week with
	 * AverageSalesPerWeekResponse elements.
	 */
	public static class GetAverageSalesPerWeekOper implements Oper {
		public static final Method REQ_METHOD = Method.GET;
		public static final String REQ_URI = "/reports/average-sales-per-week";

		private RequestSpecBuilder reqSpec;
		private ResponseSpecBuilder respSpec;

		public GetAverageSalesPerWeekOper(RequestSpecBuilder reqSpec) {
			this.reqSpec = reqSpec;
			this.reqSpec.setAccept("application/json");
			this.respSpec = new ResponseSpecBuilder();
		}

		@Override
		public <T> T execute(Function<Response, T> handler) {
			return handler.apply(RestAssured.given().spec(reqSpec.build()).expect().spec(respSpec.build()).when().request(REQ_METHOD, REQ_URI));
		}

		public List<AverageSalesPerWeekResponse> executeAs(Function<Response, Response> handler) {
			Type typeRespObj = new TypeToken<List<AverageSalesPerWeekResponse>>() {
			}.getType();
			return this.execute(handler).as(typeRespObj);
		}

		public static final String YEAR_QUERY = "year";

		/**
		 * Adds values under the year name; several values in one call are all sent.
		 */
		public GetAverageSalesPerWeekOper yearQuery(Object... year) {
			this.reqSpec.addQueryParam(YEAR_QUERY, year);
			return this;
		}

		public GetAverageSalesPerWeekOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
			reqSpecCustomizer.accept(reqSpec);
			return this;
		}

		public GetAverageSalesPerWeekOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
			respSpecCustomizer.accept(respSpec);
			return this;
		}
	}

	/**
	 * Has no query method, so parameters can only be added through reqSpec(...); results map to
	 * TopSellingCategoriesResponse.
	 */
	public static class GetBestSellingCategoriesOper implements Oper {
		public static final Method REQ_METHOD = Method.GET;
		public static final String REQ_URI = "/reports/top10-best-selling-categories";

		private RequestSpecBuilder reqSpec;
		private ResponseSpecBuilder respSpec;

		public GetBestSellingCategoriesOper(RequestSpecBuilder reqSpec) {
			this.reqSpec = reqSpec;
			this.reqSpec.setAccept("application/json");
			this.respSpec = new ResponseSpecBuilder();
		}

		@Override
		public <T> T execute(Function<Response, T> handler) {
			return handler.apply(RestAssured.given().spec(reqSpec.build()).expect().spec(respSpec.build()).when().request(REQ_METHOD, REQ_URI));
		}

		/**
		 * The handler's Response body is read as a list of TopSellingCategoriesResponse.
		 */
		public List<TopSellingCategoriesResponse> executeAs(Function<Response, Response> handler) {
			Type typeRespObj = new TypeToken<List<TopSellingCategoriesResponse>>() {
			}.getType();
			return this.execute(handler).as(typeRespObj);
		}

		public GetBestSellingCategoriesOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
			reqSpecCustomizer.accept(reqSpec);
			return this;
		}

		public GetBestSellingCategoriesOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
			respSpecCustomizer.accept(respSpec);
			return this;
		}
	}

	/**
	 * Operation for /reports/customers-by-country, filtered through the country query parameter.
	 */
	public static class GetCustomersByCountryOper implements Oper {
		public static final Method REQ_METHOD = Method.GET;
		public static final String REQ_URI = "/reports/customers-by-country";

		private RequestSpecBuilder reqSpec;
		private ResponseSpecBuilder respSpec;

		public GetCustomersByCountryOper(RequestSpecBuilder reqSpec) {
			this.reqSpec = reqSpec;
			this.reqSpec.setAccept("application/json");
			this.respSpec = new ResponseSpecBuilder();
		}

		@Override
		public <T> T execute(Function<Response, T> handler) {
			return handler.apply(RestAssured.given().spec(reqSpec.build()).expect().spec(respSpec.build()).when().request(REQ_METHOD, REQ_URI));
		}

		public List<CustomersByCountryResponse> executeAs(Function<Response, Response> handler) {
			Type typeRespObj = new TypeToken<List<CustomersByCountryResponse>>() {
			}.getType();
			return this.execute(handler).as(typeRespObj);
		}

		public static final String COUNTRY_QUERY = "country";

		/**
		 * countryQuery("DE", "FR") adds both values under the country name; with no arguments, no
		 * value is passed.
		 */
		public GetCustomersByCountryOper countryQuery(Object... country) {
			this.reqSpec.addQueryParam(COUNTRY_QUERY, country);
			return this;
		}

		public GetCustomersByCountryOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
			reqSpecCustomizer.accept(reqSpec);
			return this;
		}

		public GetCustomersByCountryOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
			respSpecCustomizer.accept(respSpec);
			return this;
		}
	}

	/**
	 * Has no query method; results map to TopPurchasedProductsResponse and any parameters go
	 * through reqSpec(...).
	 */
	public static class GetTopPurchasedProductsOper implements Oper {
		public static final Method REQ_METHOD = Method.GET;
		public static final String REQ_URI = "/reports/top10-purchased-products";

		private RequestSpecBuilder reqSpec;
		private ResponseSpecBuilder respSpec;

		public GetTopPurchasedProductsOper(RequestSpecBuilder reqSpec) {
			this.reqSpec = reqSpec;
			this.reqSpec.setAccept("application/json");
			this.respSpec = new ResponseSpecBuilder();
		}

		@Override
		public <T> T execute(Function<Response, T> handler) {
			return handler.apply(RestAssured.given().spec(reqSpec.build()).expect().spec(respSpec.build()).when().request(REQ_METHOD, REQ_URI));
		}

		/**
		 * The handler must return a Response whose body is a JSON array of these records.
		 */
		public List<TopPurchasedProductsResponse> executeAs(Function<Response, Response> handler) {
			Type typeRespObj = new TypeToken<List<TopPurchasedProductsResponse>>() {
			}.getType();
			return this.execute(handler).as(typeRespObj);
		}

		public GetTopPurchasedProductsOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
			reqSpecCustomizer.accept(reqSpec);
			return this;
		}

		public GetTopPurchasedProductsOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
			respSpecCustomizer.accept(respSpec);
			return this;
		}
	}

	/**
	 * Operation for /reports/total-sales-of-years; its query parameter is named years, not year as
	 * in the average-sales operations.
	 */
	public static class GetTotalSalesOfYearsOper implements Oper {
		public static final Method REQ_METHOD = Method.GET;
		public static final String REQ_URI = "/reports/total-sales-of-years";

		private RequestSpecBuilder reqSpec;
		private ResponseSpecBuilder respSpec;

		public GetTotalSalesOfYearsOper(RequestSpecBuilder reqSpec) {
			this.reqSpec = reqSpec;
			this.reqSpec.setAccept("application/json");
			this.respSpec = new ResponseSpecBuilder();
		}

		@Override
		public <T> T execute(Function<Response, T> handler) {
			return handler.apply(RestAssured.given().spec(reqSpec.build()).expect().spec(respSpec.build()).when().request(REQ_METHOD, REQ_URI));
		}

		public List<TotalSalesOfYearsResponse> executeAs(Function<Response, Response> handler) {
			Type typeRespObj = new TypeToken<List<TotalSalesOfYearsResponse>>() {
			}.getType();
			return this.execute(handler).as(typeRespObj);
		}

		public static final String YEARS_QUERY = "years";

		/**
		 * yearsQuery(2020, 2021) adds both values under years; calling it again adds more values.
		 */
		public GetTotalSalesOfYearsOper yearsQuery(Object... years) {
			this.reqSpec.addQueryParam(YEARS_QUERY, years);
			return this;
		}

		public GetTotalSalesOfYearsOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
			reqSpecCustomizer.accept(reqSpec);
			return this;
		}

		public GetTotalSalesOfYearsOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
			respSpecCustomizer.accept(respSpec);
			return this;
		}
	}

	/**
	 * Operation for /reports/total-sales-per-country with no query method; results map to
	 * TotalSalesPerCountryResponse.
	 */
	public static class GetTotalSalesPerCountryOper implements Oper {
		public static final Method REQ_METHOD = Method.GET;
		public static final String REQ_URI = "/reports/total-sales-per-country";

		private RequestSpecBuilder reqSpec;
		private ResponseSpecBuilder respSpec;

		public GetTotalSalesPerCountryOper(RequestSpecBuilder reqSpec) {
			this.reqSpec = reqSpec;
			this.reqSpec.setAccept("application/json");
			this.respSpec = new ResponseSpecBuilder();
		}

		@Override
		public <T> T execute(Function<Response, T> handler) {
			// The request and response builders are built on each call, so calling execute twice
			// sends two requests with the same settings.
			return handler.apply(RestAssured.given().spec(reqSpec.build()).expect().spec(respSpec.build()).when().request(REQ_METHOD, REQ_URI));
		}

		public List<TotalSalesPerCountryResponse> executeAs(Function<Response, Response> handler) {
			Type typeRespObj = new TypeToken<List<TotalSalesPerCountryResponse>>() {
			}.getType();
			return this.execute(handler).as(typeRespObj);
		}

		public GetTotalSalesPerCountryOper reqSpec(Consumer<RequestSpecBuilder> reqSpecCustomizer) {
			reqSpecCustomizer.accept(reqSpec);
			return this;
		}

		/**
		 * Changes only this operation's response builder; other operations made by the same
		 * ReportApi each have their own.
		 */
		public GetTotalSalesPerCountryOper respSpec(Consumer<ResponseSpecBuilder> respSpecCustomizer) {
			respSpecCustomizer.accept(respSpec);
			return this;
		}
	}
}
