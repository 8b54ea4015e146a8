/*
 * Body for changing an invoice's status, with an optional status_message. The test sends only
 * status AWAITING_SHIPMENT and reads that value back.
 */
package com.landalix.client.v5.model;

import com.google.gson.annotations.SerializedName;

/**
 * The InvoiceStatusInput JSON object that the API takes.
 */
public class InvoiceStatusRequest {

    private String status;

    @SerializedName("status_message")
    private String statusMessage;

    public InvoiceStatusRequest status(String status) {
        this.status = status;
        return this;
    }

    public InvoiceStatusRequest statusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
        return this;
    }
}
