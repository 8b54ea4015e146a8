package com.landalix.client.with_bugs.model;

/**
 * The MessageStatusInput JSON object that the API takes.
 */
public class ContactStatusRequest {

    private String status;

    public ContactStatusRequest status(String status) {
        this.status = status;
        return this;
    }
}
