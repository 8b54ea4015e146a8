package com.landalix.client.v4.model;

/**
 * The Account JSON object that the API takes.
 */
public class AccountRequest {

  private String email;

  private String password;

  public AccountRequest email(String email) {
    this.email = email;
    return this;
  }

  public AccountRequest password(String password) {
    this.password = password;
    return this;
  }
}
