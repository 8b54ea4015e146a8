package com.landalix.client.v5.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Invoice JSON object that the API answers.
 */
public class InvoiceResponse {

    private Integer id;

    @SerializedName("invoice_number")
    private String invoiceNumber;

    @SerializedName("invoice_date")
    private String invoiceDate;

    @SerializedName("billing_address")
    private String billingAddress;

    @SerializedName("billing_city")
    private String billingCity;

    @SerializedName("billing_country")
    private String billingCountry;

    @SerializedName("billing_postcode")
    private String billingPostcode;

    @SerializedName("payment_method")
    private String paymentMethod;

    private Double total;

    private String status;

    @SerializedName("status_message")
    private String statusMessage;

    public Integer getId() {
        return id;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public String getBillingCountry() {
        return billingCountry;
    }

    public String getBillingPostcode() {
        return billingPostcode;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public Double getTotal() {
        return total;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
