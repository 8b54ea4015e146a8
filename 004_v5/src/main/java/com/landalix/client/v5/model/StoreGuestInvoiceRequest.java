/*
 * Body for an invoice stored from a cart without naming a logged-in user: besides the billing
 * fields and cart_id, it carries an email and a first and last name. Setters chain by returning
 * this, and SerializedName maps each field to its snake_case key. In the test, the guest invoice
 * is sent through the same InvoiceApi that adds a bearer header, with no postcode set, and a cart
 * of one hammer at 12.5 gives a total of 12.5.
 */
package com.landalix.client.v5.model;

import com.google.gson.annotations.SerializedName;

/**
 * The GuestInvoiceInput JSON object that the API takes.
 */
public class StoreGuestInvoiceRequest {

    private String email;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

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
     * The guest test builds a fresh cart for this field instead of reusing the cart of the stored
     * user invoice.
     */
    @SerializedName("cart_id")
    private Integer cartId;

    public StoreGuestInvoiceRequest email(String email) {
        this.email = email;
        return this;
    }

    public StoreGuestInvoiceRequest firstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public StoreGuestInvoiceRequest lastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public StoreGuestInvoiceRequest billingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
        return this;
    }

    public StoreGuestInvoiceRequest billingCity(String billingCity) {
        this.billingCity = billingCity;
        return this;
    }

    public StoreGuestInvoiceRequest billingCountry(String billingCountry) {
        this.billingCountry = billingCountry;
        return this;
    }

    public StoreGuestInvoiceRequest billingPostcode(String billingPostcode) {
        this.billingPostcode = billingPostcode;
        return this;
    }

    public StoreGuestInvoiceRequest paymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
        return this;
    }

    public StoreGuestInvoiceRequest cartId(Integer cartId) {
        this.cartId = cartId;
        return this;
    }
}
