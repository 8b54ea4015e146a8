/*
 * Stores an invoice for a logged-in buyer and follows it through listing, search, a full update
 * and a status change. Products are created first because invoice lines refer to their ids. The
 * invoice group carries the buyer's bearer token on every operation it makes.
 */
package com.landalix.client.v4.api;

import com.landalix.client.v4.model.InvoiceItemRequest;
import com.landalix.client.v4.model.InvoiceRequest;
import com.landalix.client.v4.model.InvoiceResponse;
import com.landalix.client.v4.model.InvoiceStatusRequest;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InvoiceTest extends StubTest {

  @Test
  void invoicesAreStoredWithTheirTotalListedSearchedAndUpdated() {
    int brand = brand("Acme");
    int tools = category("Tools", null);
    int saw = product("Saw", 18.99, false, brand, tools);
    int blade = product("Blade", 4.5, false, brand, tools);
    // The group reqSpec is set before any operation is made, because it reaches only operations
    // created after it.
    InvoiceApi invoices = api.invoice().reqSpec(bearer(token("buyer@example.com")));
    InvoiceRequest request = new InvoiceRequest().billingAddress("Main Street 1").billingCity("Utrecht")
        .billingCountry("NL").paymentMethod("gift-card").invoiceItems(List.of(
            new InvoiceItemRequest().productId(saw).quantity(1), new InvoiceItemRequest().productId(blade).quantity(3)));

    InvoiceResponse stored = invoices.storeInvoice().body(request).executeAs(r -> r);
    // The server computes the total from the lines: 18.99 × 1 + 4.5 × 3 = 18.99 + 13.5 = 32.49.
    assertEquals(32.49, stored.getTotal());
    assertEquals(List.of(stored.getId()), invoices.getInvoices().pageQuery(1).executeAs(r -> r).getData().stream()
        .map(InvoiceResponse::getId).toList());
    // Searching by the stored invoice number finds exactly this invoice.
    assertEquals(1, invoices.searchInvoice().qQuery(stored.getInvoiceNumber()).pageQuery(1).executeAs(r -> r).getTotal());
    assertEquals("gift-card", invoices.getInvoice().invoiceIdPath(stored.getId()).executeAs(r -> r).getPaymentMethod());
    // The setters change request itself, so this update sends the original body with only the city
    // and payment method replaced.
    assertTrue(invoices.updateInvoice().invoiceIdPath(stored.getId())
        .body(request.billingCity("Delft").paymentMethod("bank-transfer")).executeAs(r -> r).getSuccess());
    assertTrue(invoices.updateInvoiceStatus().invoiceIdPath(stored.getId())
        .body(new InvoiceStatusRequest().status("COMPLETED")).executeAs(r -> r).getSuccess());

    // Reading the invoice again shows both the field update and the status change applied.
    InvoiceResponse updated = invoices.getInvoice().invoiceIdPath(stored.getId()).executeAs(r -> r);
    assertEquals(List.of("Delft", "bank-transfer", "COMPLETED"),
        List.of(updated.getBillingCity(), updated.getPaymentMethod(), updated.getStatus()));
  }
}
