package com.landalix.client.v4.model;

/**
 * The PaymentResult JSON object that the API answers.
 */
public class PaymentResponse {

  private String message;

  public String getMessage() {
    return message;
  }
}
