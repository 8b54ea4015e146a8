/*
 * Before each test, setup registers a user, logs in to get a bearer token, and stores a brand, a
 * category and two priced products with plain RestAssured calls. invoices() makes a new invoice
 * group that adds the token to every request. Tests then store, list, search, read, change the
 * status of and delete invoices. Other tests check that an empty city, a missing token and an
 * unknown status are each rejected.
 */
package com.landalix.client.v3.api;

import com.landalix.client.v3.model.InvoiceItemRequest;
import com.landalix.client.v3.model.InvoiceRequest;
import com.landalix.client.v3.model.InvoiceResponse;
import com.landalix.client.v3.model.UpdateInvoiceStatusRequest;
import com.landalix.stub.StubServer;

import io.restassured.builder.RequestSpecBuilder;
import io.restassured.http.ContentType;
import io.restassured.response.Response;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static io.restassured.RestAssured.given;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the invoice group against a new API stand-in per test. The user, brand, category and
 * products are made with plain RestAssured calls, since this client has no group for them.
 */
class InvoiceApiTest {

	private StubServer server;
	/**
	 * Set in setup from the login answer and read by invoices(), so it must be filled before any
	 * invoice call.
	 */
	private String token;
	/**
	 * The ids of the two stored products, which invoice items refer to.
	 */
	private int hammer;
	private int nails;

	private RequestSpecBuilder spec() {
		return new RequestSpecBuilder().setBaseUri("http://localhost:" + server.port());
	}

	/**
	 * Login answers 200, not 201, so it needs its own helper. It extracts any named field of the
	 * answer.
	 */
	private <T> T post(String path, Map<String, ?> body, String field) {
		return given().spec(spec().build()).contentType(ContentType.JSON).body(body).post(path)
			.then().statusCode(200).extract().path(field);
	}

	/**
	 * Store calls answer 201, and the new id is extracted. T lets the caller unbox it to int, or
	 * ignore it as register does.
	 */
	private <T> T store(String path, Map<String, ?> body) {
		return given().spec(spec().build()).contentType(ContentType.JSON).body(body).post(path)
			.then().statusCode(201).extract().path("id");
	}

	@BeforeEach
	void startStubWithAUserAndProducts() {
		server = StubServer.start(0, false);
		// The user must exist before the login below can return a token.
		store("/users/register", Map.of("first_name", "Ann", "last_name", "Lee", "email", "ann@example.com",
			"password", "secret1"));
		token = post("/users/login", Map.of("email", "ann@example.com", "password", "secret1"), "access_token");
		// The brand and category must exist before any product can refer to them.
		int brand = store("/brands", Map.of("name", "Acme", "slug", "acme"));
		int category = store("/categories", Map.of("name", "Tools", "slug", "tools"));
		// These prices, 12.5 and 0.75, set every invoice total in the tests.
		hammer = store("/products", Map.of("name", "Hammer", "price", 12.5, "brand_id", brand, "category_id", category));
		nails = store("/products", Map.of("name", "Nails", "price", 0.75, "brand_id", brand, "category_id", category));
	}

	@AfterEach
	void stopStub() {
		server.stop();
	}

	private InvoiceApi invoices() {
		// The header customizer is set before any operation is created, so every operation from
		// this group sends the token.
		return InvoiceApi.invoice(this::spec).reqSpec(spec -> spec.addHeader("Authorization", "Bearer " + token));
	}

	/**
	 * Only the city changes between invoices, which lets a city search tell two invoices apart.
	 */
	private InvoiceRequest invoice(String city) {
		return new InvoiceRequest().billingAddress("Main Street 1").billingCity(city).billingCountry("NL")
			.billingPostcode("1234").paymentMethod("cash-on-delivery").invoiceItems(List.of(
				new InvoiceItemRequest().productId(hammer).quantity(2),
				new InvoiceItemRequest().productId(nails).quantity(10)));
	}

	@Test
	void invoicesAreStoredWithTheirTotalListedSearchedMarkedAndDeleted() {
		InvoiceApi invoices = invoices();
		InvoiceResponse stored = invoices.storeInvoice().body(invoice("Utrecht")).executeAs(r -> r);
		// 2 × 12.5 + 10 × 0.75 = 32.5. These values are exact in binary, so plain double equality
		// holds.
		assertEquals(32.5, stored.getTotal());
		invoices.storeInvoice().body(invoice("Amsterdam")).executeAs(r -> r);

		assertEquals(2, invoices.getInvoices().pageQuery(1).executeAs(r -> r).getTotal());
		// Searching utrecht in lower case finds the invoice billed to Utrecht and not the one
		// billed to Amsterdam.
		assertEquals(List.of(stored.getId()), invoices.searchInvoice().qQuery("utrecht").pageQuery(1).executeAs(r -> r)
			.getData().stream().map(InvoiceResponse::getId).toList());
		assertEquals(stored.getInvoiceNumber(),
			invoices.getInvoice().invoiceIdPath(stored.getId()).executeAs(r -> r).getInvoiceNumber());
		// The status update answers only a success flag, so the invoice is read again below to see
		// the change.
		assertTrue(invoices.updateInvoiceStatus().invoiceIdPath(stored.getId())
			.body(new UpdateInvoiceStatusRequest().status("ON_HOLD").statusMessage("Awaiting stock"))
			.executeAs(r -> r).getSuccess());
		InvoiceResponse held = invoices.getInvoice().invoiceIdPath(stored.getId()).executeAs(r -> r);
		assertEquals(List.of("ON_HOLD", "Awaiting stock"), List.of(held.getStatus(), held.getStatusMessage()));
		// The delete answers 204, and a later read of that id answers 404.
		assertEquals(204, invoices.deleteInvoice().invoiceIdPath(stored.getId()).execute(Response::statusCode));
		assertEquals(404, invoices.getInvoice().invoiceIdPath(stored.getId()).execute(Response::statusCode));
	}

	@Test
	void anEmptyRequiredFieldFailsTheStatusExpectation() {
		// The empty city is answered with 422. The respSpec expecting 201 turns that into the
		// AssertionError caught here.
		AssertionError error = assertThrows(AssertionError.class, () -> invoices().storeInvoice()
			.body(invoice("")).respSpec(spec -> spec.expectStatusCode(201)).execute(r -> r));
		assertTrue(error.getMessage().contains("422"), error.getMessage());
	}

	@Test
	void withoutATokenTheAnswerIsUnauthorized() {
		// The group is built without the header customizer, so the request has no token and is
		// answered with 401. No respSpec is set, so this does not throw.
		assertEquals(401, InvoiceApi.invoice(this::spec).getInvoices().execute(Response::statusCode));
	}

	@Test
	void anUnknownStatusIsRejected() {
		InvoiceApi invoices = invoices();
		int id = invoices.storeInvoice().body(invoice("Utrecht")).executeAs(r -> r).getId();
		// An unknown status value is answered with 422 rather than being stored.
		assertEquals(422, invoices.updateInvoiceStatus().invoiceIdPath(id)
			.body(new UpdateInvoiceStatusRequest().status("LOST")).execute(Response::statusCode));
	}
}
