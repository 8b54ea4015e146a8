/*
 * Checks the contact and payment groups. A message is sent, then found on page 1 of the message
 * list and read back by id. A payment check is made once with a card method and once with an
 * unknown method, and each is answered with an error status.
 */
package com.landalix.client.v4.api;

import com.landalix.client.v4.model.AddContactMessageResponse;
import com.landalix.client.v4.model.PaginatedContactMessageResponse;
import com.landalix.client.v4.model.PaginatedContactMessageResponseDataInner;
import com.landalix.client.v4.model.PaymentRequest;
import com.landalix.client.v4.model.SendMessageRequest;

import io.restassured.response.Response;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ContactPaymentTest extends StubTest {

  @Test
  void messagesAreSentListedAndRead() {
    ContactApi contact = api.contact();
    AddContactMessageResponse sent = contact.sendMessage().body(new SendMessageRequest().name("Ann")
        .email("ann@example.com").subject("Delivery").message("Where is my order?")).executeAs(r -> r);
    // A newly sent message starts with status NEW.
    assertEquals("NEW", sent.getStatus());

    // Page 1 holds only this message because the server was started empty for this test.
    PaginatedContactMessageResponse page = contact.getMessages().pageQuery(1).executeAs(r -> r);
    assertEquals(List.of(sent.getId()),
        page.getData().stream().map(PaginatedContactMessageResponseDataInner::getId).toList());
    PaginatedContactMessageResponseDataInner read = contact.getMessage().messageIdPath(sent.getId()).executeAs(r -> r);
    assertEquals(List.of("Ann", "Delivery", "Where is my order?"),
        List.of(read.getName(), read.getSubject(), read.getMessage()));
  }

  @Test
  void aPaymentCheckIsDeclinedAndAnUnknownMethodRejected() {
    PaymentRequest card = new PaymentRequest().paymentMethod("credit-card")
        .paymentDetails(Map.of("credit_card_number", "0000-0000-0000-0000"));
    // Declaring 402 as the expected status lets the declined answer pass the check, so its message
    // field can be read.
    assertEquals("Payment declined", api.payment().checkPayment().body(card)
        .respSpec(r -> r.expectStatusCode(402)).executeAs(r -> r).getMessage());
    // With no expectation set, execute simply returns the status code, 422 for a method the server
    // does not accept.
    assertEquals(422, api.payment().checkPayment().body(new PaymentRequest().paymentMethod("sea-shells"))
        .execute(Response::statusCode));
  }
}
