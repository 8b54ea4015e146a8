/*
 * Exercises the invoice and report operations of this client end to end against the StubServer
 * that StubTest starts fresh for each test, so every test sees only the brands, products, users
 * and invoices it makes itself. The two helpers build request bodies. Each test first creates
 * catalogue rows and buyers through the StubTest helpers, then stores invoices through InvoiceApi
 * and checks the answers of InvoiceApi or ReportApi. The expected figures are worked out by hand
 * from the prices and quantities used, so changing any price or quantity means recomputing the
 * asserted totals.
 */
package com.landalix.client.with_bugs.api;

import com.landalix.client.with_bugs.model.InvoiceItemRequest;
import com.landalix.client.with_bugs.model.InvoiceRequest;
import com.landalix.client.with_bugs.model.InvoiceResponse;
import com.landalix.client.with_bugs.model.InvoiceStatusRequest;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InvoiceReportApiTest extends StubTest {

    /**
     * Every invoice gets the same street, postcode and payment method; only the city, country and
     * lines differ. The stub requires address, city, country and payment method, so none of them
     * may be dropped. With no items given the list is empty, which the stub accepts for an update
     * but rejects with 422 when storing.
     */
    private static InvoiceRequest invoice(String city, String country, InvoiceItemRequest... items) {
        return new InvoiceRequest().billingAddress("Main Street 1").billingCity(city).billingCountry(country)
                .billingPostcode("1234").paymentMethod("bank-transfer").invoiceItems(List.of(items));
    }

    private static InvoiceItemRequest item(int productId, int quantity) {
        return new InvoiceItemRequest().productId(productId).quantity(quantity);
    }

    @Test
    void invoicesAreStoredWithTheirTotalListedSearchedAndUpdated() {
        int brand = brand("Acme");
        int tools = category("Tools", null);
        int hammer = product("Hammer", 10.5, false, brand, tools);
        int nails = product("Nails", 3.25, false, brand, tools);
        // The token belongs to a newly registered buyer, and the stub only lists, finds or changes
        // invoices whose user_id matches the token's user, so every invoice call goes through this
        // one group with its bearer header.
        InvoiceApi invoices = InvoiceApi.invoice(StubTest::spec).reqSpec(bearer(token("buyer@example.com", "NL")));

        InvoiceResponse stored = invoices.storeInvoice().body(invoice("Utrecht", "NL", item(hammer, 2), item(nails, 4)))
                .executeAs(r -> r);
        // 2 × 10.5 + 4 × 3.25 = 21 + 13 = 34.0.
        assertEquals(34.0, stored.getTotal());
        assertEquals("AWAITING_FULFILLMENT", stored.getStatus());
        // The stub builds the number from "INV-", the year and the id padded to six digits, so id
        // 1 gives INV-<year>000001; "0*" lets the pattern accept any padding. The number itself is
        // passed as the failure message.
        assertTrue(stored.getInvoiceNumber().matches("INV-" + LocalDate.now().getYear() + "0*" + stored.getId()),
                stored.getInvoiceNumber());

        assertEquals(1, invoices.getInvoices().executeAs(r -> r).getTotal());
        // The stub compares in lower case, so "utrecht" finds the stored "Utrecht"; "Gent" finds
        // nothing until the update below.
        assertEquals(1, invoices.searchInvoice().qQuery("utrecht").executeAs(r -> r).getTotal());
        assertEquals(0, invoices.searchInvoice().qQuery("Gent").executeAs(r -> r).getTotal());
        assertEquals(stored.getInvoiceNumber(),
                invoices.getInvoice().invoiceIdPath(stored.getId()).executeAs(r -> r).getInvoiceNumber());
        // The update body has no items; a PUT only rewrites the billing fields, which is why the
        // total checked below stays 34.0.
        assertTrue(invoices.updateInvoice().invoiceIdPath(stored.getId()).body(invoice("Gent", "BE"))
                .executeAs(r -> r).getSuccess());
        assertTrue(invoices.updateInvoiceStatus().invoiceIdPath(stored.getId())
                .body(new InvoiceStatusRequest().status("SHIPPED").statusMessage("Sent by post")).executeAs(r -> r)
                .getSuccess());

        InvoiceResponse updated = invoices.getInvoice().invoiceIdPath(stored.getId()).executeAs(r -> r);
        assertEquals(List.of("Gent", "BE", "SHIPPED", "Sent by post", 34.0), List.of(updated.getBillingCity(),
                updated.getBillingCountry(), updated.getStatus(), updated.getStatusMessage(), updated.getTotal()));
    }

    @Test
    void reportsAreComputedFromTheStoredInvoices() {
        int brand = brand("Acme");
        int hammers = category("Hammers", null);
        int saws = category("Saws", null);
        int hammer = product("Hammer", 10.0, false, brand, hammers);
        int saw = product("Saw", 5.0, false, brand, saws);
        // Two buyers in different countries: NL buys 2 hammers (20.0), and DE buys 1 hammer and 4
        // saws (10 + 20 = 30.0), so all invoices together come to 50.0.
        InvoiceApi.invoice(StubTest::spec).reqSpec(bearer(token("nl@example.com", "NL"))).storeInvoice()
                .body(invoice("Utrecht", "NL", item(hammer, 2))).executeAs(r -> r);
        InvoiceApi.invoice(StubTest::spec).reqSpec(bearer(token("de@example.com", "DE"))).storeInvoice()
                .body(invoice("Berlin", "DE", item(hammer, 1), item(saw, 4))).executeAs(r -> r);
        // The report calls carry no bearer header; the stub serves them without one.
        ReportApi reports = ReportApi.report(StubTest::spec);
        LocalDate today = LocalDate.now();

        // Largest first: DE with 30.0 comes ahead of NL with 20.0.
        assertEquals(List.of("DE=30.0", "NL=20.0"), reports.getTotalSalesPerCountry().executeAs(r -> r).stream()
                .map(s -> s.getCountry() + "=" + s.getTotalSales()).toList());
        // Counts are quantities summed by product name: Saw 4, and Hammer 2 + 1 = 3.
        assertEquals(List.of("Saw=4", "Hammer=3"), reports.getTopPurchasedProducts().executeAs(r -> r).stream()
                .map(p -> p.getName() + "=" + p.getCount()).toList());
        // Earnings per category are price × quantity: Hammers 10 × 2 + 10 × 1 = 30.0, and Saws 5 ×
        // 4 = 20.0.
        assertEquals(List.of("Hammers=30.0", "Saws=20.0"), reports.getBestSellingCategories().executeAs(r -> r).stream()
                .map(c -> c.getCategoryName() + "=" + c.getTotalEarned()).toList());
        // years=2 asks for last year and this year, oldest first; last year has no invoices, so
        // its total is 0.0.
        assertEquals(List.of((today.getYear() - 1) + "=0.0", today.getYear() + "=50.0"), reports.getTotalSalesOfYears()
                .yearsQuery(2).executeAs(r -> r).stream().map(y -> y.getYear() + "=" + y.getTotal()).toList());
        // Both invoices fall in the current month, so the mean is (20 + 30) / 2 = 25.0 over 2
        // invoices. The week report below works the same way, keyed by today's ISO week number.
        assertEquals(List.of(today.getMonthValue() + ":25.0x2"), reports.getAverageSalesPerMonth()
                .yearQuery(today.getYear()).executeAs(r -> r).stream()
                .map(m -> m.getMonth() + ":" + m.getAverage() + "x" + m.getAmount()).toList());
        assertEquals(List.of(today.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + ":25.0x2"), reports.getAverageSalesPerWeek()
                .yearQuery(today.getYear()).executeAs(r -> r).stream()
                .map(w -> w.getWeek() + ":" + w.getAverage() + "x" + w.getAmount()).toList());
        // This report counts registered users per country, not invoices; only the DE buyer has
        // country DE, so the count is 1.
        assertEquals(List.of("DE=1"), reports.getCustomersByCountry().countryQuery("DE").executeAs(r -> r).stream()
                .map(c -> c.getCountry() + "=" + c.getAmount()).toList());
    }
}
