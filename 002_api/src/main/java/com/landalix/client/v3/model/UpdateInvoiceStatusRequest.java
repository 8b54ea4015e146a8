/*
 * The new status of an invoice and an optional message, sent to the status update operation.
 */
package com.landalix.client.v3.model;

import com.google.gson.annotations.SerializedName;

/**
 * The InvoiceStatusInput JSON object that the API takes.
 */
public class UpdateInvoiceStatusRequest {

	/**
	 * The test shows ON_HOLD accepted and LOST answered with 422.
	 */
	private String status;

	/**
	 * The test leaves this null with the rejected status.
	 */
	@SerializedName("status_message")
	private String statusMessage;

	public UpdateInvoiceStatusRequest status(String status) {
		this.status = status;
		return this;
	}

	public UpdateInvoiceStatusRequest statusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
		return this;
	}
}
