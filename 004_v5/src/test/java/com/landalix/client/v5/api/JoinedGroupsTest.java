/*
 * Checks that the ApiClient built by StubTest also reaches the category, contact, favorite, image,
 * payment, product, report and user groups, using request models from the v4 and with_bugs client
 * packages. Each call makes one request and checks one field of its answer. The favorite and user
 * calls add the bearer header per group or per operation.
 */
package com.landalix.client.v5.api;

import com.landalix.client.v4.model.FavoriteRequest;
import com.landalix.client.v4.model.PaymentRequest;
import com.landalix.client.with_bugs.model.ContactRequest;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JoinedGroupsTest extends StubTest {

    @Test
    void theGroupsFromTheOtherClientsReachTheStandInThroughTheV5Config() {
        String token = token("ann@example.com");
        int hammer = product("Hammer", 10.0);

        // product names its category after the product plus s, so the hammer gives Hammers.
        assertEquals("Hammers", api.category().getCategories().executeAs(r -> r).get(0).getName());
        assertEquals("NEW", api.contact().sendMessage().body(new ContactRequest().email("ann@example.com")
                .subject("Hi").message("Hello")).executeAs(r -> r).getStatus());
        // The favorite answer echoes the product id that was sent.
        assertEquals(hammer, api.favorite().reqSpec(bearer(token)).storeFavorite()
                .body(new FavoriteRequest().productId(hammer)).executeAs(r -> r).getProductId());
        assertEquals(3, api.image().getImages().executeAs(r -> r).size());
        assertEquals("Payment declined", api.payment().checkPayment()
                .body(new PaymentRequest().paymentMethod("bank-transfer")).executeAs(r -> r).getMessage());
        assertEquals("Hammer", api.product().getProduct().productIdPath(hammer).executeAs(r -> r).getName());
        assertEquals(1, api.report().getCustomersByCountry().countryQuery("NL").executeAs(r -> r).get(0).getAmount());
        assertTrue(api.user().getCurrentCustomerInfo().reqSpec(bearer(token)).executeAs(r -> r).getEmail()
                .startsWith("ann@"));
    }
}
