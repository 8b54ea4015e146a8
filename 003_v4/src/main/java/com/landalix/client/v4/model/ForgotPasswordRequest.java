package com.landalix.client.v4.model;

/**
 * The ForgotPassword JSON object that the API takes.
 */
public class ForgotPasswordRequest {

  private String email;

  public ForgotPasswordRequest email(String email) {
    this.email = email;
    return this;
  }
}
