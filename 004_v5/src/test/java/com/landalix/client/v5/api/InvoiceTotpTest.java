/*
 * Exercises the invoice and TOTP operations as a logged-in user against a new stub server per
 * test. The invoice test builds carts, stores a user invoice and a guest invoice, and lists and
 * searches them. It then reads, updates, patches and changes the status of the user invoice, and
 * downloads its PDF. The TOTP test sets up a secret and computes the current code locally. It then
 * shows that the server accepts that code and rejects a different one with 422.
 */
package com.landalix.client.v5.api;

import com.landalix.client.v5.model.AddItemRequest;
import com.landalix.client.v5.model.InvoiceRequest;
import com.landalix.client.v5.model.InvoiceResponse;
import com.landalix.client.v5.model.InvoiceStatusRequest;
import com.landalix.client.v5.model.StoreGuestInvoiceRequest;
import com.landalix.client.v5.model.TotpSetupResponse;
import com.landalix.client.v5.model.TotpVerifyRequest;

import io.restassured.response.Response;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InvoiceTotpTest extends StubTest {

    /** A cart holding the product in that quantity. */
    private int cart(int productId, int quantity) {
        // Each call makes a new cart, so two invoices never share one.
        int cart = api.cart().createCart().executeAs(r -> r).getId();
        api.cart().addItem().idPath(cart).body(new AddItemRequest().productId(productId).quantity(quantity)).executeAs(r -> r);
        return cart;
    }

    /** The RFC 6238 code of the Base32 secret for now: HMAC-SHA1 over the 30-second step, 6 digits. */
    private static String code(String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(new Base32().decode(secret), "HmacSHA1"));
        // The counter is the current Unix time in seconds divided by 30, written as an 8-byte
        // big-endian long; 95 seconds gives step 3.
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(Instant.now().getEpochSecond() / 30).array());
        // The low 4 bits of the last of the 20 SHA-1 bytes pick an offset from 0 to 15, so the 4
        // bytes read always lie inside the hash.
        int offset = hash[19] & 0xf;
        // Clearing the sign bit and taking the value mod 1,000,000 gives 6 zero-padded digits:
        // 1234567 becomes 234567, and 42 becomes 000042.
        return String.format("%06d", (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1_000_000);
    }

    @Test
    void invoicesAreStoredFromCartsListedUpdatedAndDownloaded() {
        int hammer = product("Hammer", 12.5);
        // Every invoice operation below is made after this line, so each one carries the bearer
        // header.
        InvoiceApi invoices = api.invoice().reqSpec(bearer(token("buyer@example.com")));
        InvoiceRequest request = new InvoiceRequest().billingAddress("Main Street 1").billingCity("Utrecht")
                .billingCountry("NL").billingPostcode("1234").paymentMethod("credit-card").cartId(cart(hammer, 3));

        InvoiceResponse stored = invoices.storeInvoice().body(request).respSpec(r -> r.expectStatusCode(201)).executeAs(r -> r);
        // 3 hammers at 12.5 give 37.5.
        assertEquals(37.5, stored.getTotal());
        InvoiceResponse guest = invoices.storeGuestInvoice().body(new StoreGuestInvoiceRequest().email("guest@example.com")
                .firstName("Gus").lastName("Guest").billingAddress("Dorpsstraat 2").billingCity("Delft").billingCountry("NL")
                .paymentMethod("cash-on-delivery").cartId(cart(hammer, 1))).executeAs(r -> r);
        assertEquals(12.5, guest.getTotal());

        // The page holds only the stored invoice, not the guest invoice sent with the same header.
        assertEquals(List.of(stored.getId()), invoices.getInvoices().pageQuery(1).executeAs(r -> r).getData().stream()
                .map(InvoiceResponse::getId).toList());
        // The lower-case query still finds the invoice billed to Utrecht.
        assertEquals(1, invoices.searchInvoice().qQuery("utrecht").pageQuery(1).executeAs(r -> r).getTotal());
        assertEquals(stored.getInvoiceNumber(), invoices.getInvoice().invoiceIdPath(stored.getId()).executeAs(r -> r)
                .getInvoiceNumber());
        // billingCity changes and returns the same request, so the update resends the original
        // body with Gouda as city.
        assertTrue(invoices.updateInvoice().invoiceIdPath(stored.getId()).body(request.billingCity("Gouda"))
                .executeAs(r -> r).getSuccess());
        assertTrue(invoices.patchInvoice().invoiceIdPath(stored.getId()).body(new InvoiceRequest().billingPostcode("9999"))
                .executeAs(r -> r).getSuccess());
        assertTrue(invoices.updateInvoiceStatus().invoiceIdPath(stored.getId())
                .body(new InvoiceStatusRequest().status("AWAITING_SHIPMENT")).executeAs(r -> r).getSuccess());
        InvoiceResponse updated = invoices.getInvoice().invoiceIdPath(stored.getId()).executeAs(r -> r);
        assertEquals(List.of("Gouda", "9999", "credit-card", "AWAITING_SHIPMENT"), List.of(updated.getBillingCity(),
                updated.getBillingPostcode(), updated.getPaymentMethod(), updated.getStatus()));

        // The handler takes the raw bytes; a PDF file starts with %PDF.
        byte[] pdf = invoices.downloadPDF().invoiceNumberPath(stored.getInvoiceNumber()).execute(r -> r.asByteArray());
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("COMPLETED", invoices.downloadPDFStatus().invoiceNumberPath(stored.getInvoiceNumber())
                .executeAs(r -> r).getStatus());
        assertEquals(404, invoices.downloadPDF().invoiceNumberPath("INV-0").execute(Response::statusCode));
    }

    @Test
    void totpIsSetUpAndVerified() throws Exception {
        TotpApi totp = api.totp().reqSpec(bearer(token("totp@example.com")));
        TotpSetupResponse setup = totp.setupTotp().executeAs(r -> r);
        // The QR URL is an otpauth URI that carries the same secret.
        assertTrue(setup.getQrCodeUrl().startsWith("otpauth://totp/"), setup.getQrCodeUrl());
        assertTrue(setup.getQrCodeUrl().contains("secret=" + setup.getSecret()), setup.getQrCodeUrl());

        String code = code(setup.getSecret());
        assertTrue(totp.verifyTotp().body(new TotpVerifyRequest().totp(code)).executeAs(r -> r).getSuccess());
        // Adding 500000 mod 1000000 always changes the code and keeps it at 6 digits: 123456
        // becomes 623456, and 700000 becomes 200000.
        String wrong = String.format("%06d", (Integer.parseInt(code) + 500_000) % 1_000_000);
        assertEquals(422, totp.verifyTotp().body(new TotpVerifyRequest().totp(wrong)).execute(Response::statusCode));
    }
}
