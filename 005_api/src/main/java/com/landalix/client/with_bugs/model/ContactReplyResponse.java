/*
 * Holds a reply as read from the API. messageId, read from message_id, is the id of the message it
 * answers, and the contact test checks this link.
 */
package com.landalix.client.with_bugs.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Reply JSON object that the API answers.
 */
public class ContactReplyResponse {

    private Integer id;

    @SerializedName("message_id")
    private Integer messageId;

    private String message;

    public Integer getId() {
        return id;
    }

    public Integer getMessageId() {
        return messageId;
    }

    public String getMessage() {
        return message;
    }
}
