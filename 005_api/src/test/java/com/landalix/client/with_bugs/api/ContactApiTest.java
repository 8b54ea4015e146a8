/*
 * Takes one contact message through sending, listing, reading, replying, a status change and a
 * file attachment. Each change is confirmed by the read that follows it, so the steps must keep
 * their order.
 */
package com.landalix.client.with_bugs.api;

import com.landalix.client.with_bugs.model.AddContactMessageResponse;
import com.landalix.client.with_bugs.model.ContactReplyResponse;
import com.landalix.client.with_bugs.model.ContactRequest;
import com.landalix.client.with_bugs.model.ContactStatusRequest;
import com.landalix.client.with_bugs.model.PaginatedContactMessageResponse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ContactApiTest extends StubTest {

    @Test
    void messagesAreSentListedRepliedToMarkedAndGetAFile(@TempDir Path dir) throws IOException {
        ContactApi contact = ContactApi.contact(StubTest::spec);
        AddContactMessageResponse sent = contact.sendMessage().body(new ContactRequest().name("Ann")
                .email("ann@example.com").subject("Delivery").message("Where is my order?")).executeAs(r -> r);
        assertEquals("NEW", sent.getStatus());

        PaginatedContactMessageResponse page = contact.getMessages().executeAs(r -> r);
        // A total of 1 expects the message sent here to be the only one.
        assertEquals(1, page.getTotal());
        assertEquals("Delivery", page.getData().get(0).getSubject());
        assertEquals("Where is my order?", contact.getMessage().messageIdPath(sent.getId()).executeAs(r -> r).getMessage());

        // The reply reuses ContactRequest with only message set. The reply's messageId must equal
        // the id of the sent message.
        ContactReplyResponse reply = contact.replyToMessage().messageIdPath(sent.getId())
                .body(new ContactRequest().message("It is on its way.")).executeAs(r -> r);
        assertEquals(sent.getId(), reply.getMessageId());
        assertEquals("It is on its way.", reply.getMessage());

        // The status update answers only a success flag, so the new status is confirmed by reading
        // the message again.
        assertTrue(contact.updateMessageStatus().messageIdPath(sent.getId())
                .body(new ContactStatusRequest().status("RESOLVED")).executeAs(r -> r).getSuccess());
        assertEquals("RESOLVED", contact.getMessage().messageIdPath(sent.getId()).executeAs(r -> r).getStatus());

        // JUnit's TempDir provides a directory that is removed after the test. The file written
        // there is uploaded as a multipart part, and its bare file name, not its path, is expected
        // back as the attachment.
        Path file = Files.writeString(dir.resolve("receipt.txt"), "order 42");
        assertTrue(contact.attachFile().messageIdPath(sent.getId())._fileMultiPart(file.toFile()).executeAs(r -> r)
                .getSuccess());
        assertEquals("receipt.txt", contact.getMessage().messageIdPath(sent.getId()).executeAs(r -> r).getAttachment());
    }
}
