package com.landalix.client.v5.model;

/**
 * The Invoice JSON object that the API answers; its fields are those of the v4 client's model.
 */
public class InvoiceResponse extends com.landalix.client.v4.model.InvoiceResponse {
}
