/*
 * Body for a payment check: a method name plus free-form detail pairs sent under payment_details.
 * The map is stored by reference. ContactPaymentTest leaves it unset when it tests an unknown
 * method, which the server rejects with 422.
 */
package com.landalix.client.v4.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The PaymentInput JSON object that the API takes.
 */
public class PaymentRequest {

  @SerializedName("payment_method")
  private String paymentMethod;

  @SerializedName("payment_details")
  private Map<String, String> paymentDetails;

  public PaymentRequest paymentMethod(String paymentMethod) {
    this.paymentMethod = paymentMethod;
    return this;
  }

  public PaymentRequest paymentDetails(Map<String, String> paymentDetails) {
    this.paymentDetails = paymentDetails;
    return this;
  }
}
