package com.landalix.client.v4.model;

/**
 * The Logout JSON object that the API answers.
 */
public class LogoutResponse {

  private String message;

  public String getMessage() {
    return message;
  }
}
