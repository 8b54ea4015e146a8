/*
 * Body for storing, updating or patching an invoice of the logged-in user. Each setter stores one
 * value and returns this so calls chain, and SerializedName gives the snake_case JSON keys. The
 * test reuses one instance for both store and update, and sends a second instance holding only the
 * postcode as a patch.
 */
package com.landalix.client.v5.model;

import com.google.gson.annotations.SerializedName;

/**
 * The InvoiceInput JSON object that the API takes.
 */
public class InvoiceRequest {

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

    /**
     * Picks the cart whose items are billed; in the test, a cart of 3 hammers at 12.5 yields a
     * stored total of 37.5.
     */
    @SerializedName("cart_id")
    private Integer cartId;

    public InvoiceRequest billingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
        return this;
    }

    public InvoiceRequest billingCity(String billingCity) {
        this.billingCity = billingCity;
        return this;
    }

    public InvoiceRequest billingCountry(String billingCountry) {
        this.billingCountry = billingCountry;
        return this;
    }

    public InvoiceRequest billingPostcode(String billingPostcode) {
        this.billingPostcode = billingPostcode;
        return this;
    }

    public InvoiceRequest paymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
        return this;
    }

    public InvoiceRequest cartId(Integer cartId) {
        this.cartId = cartId;
        return this;
    }
}
