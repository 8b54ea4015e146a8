/*
 * Builds a user body for registering or updating, with first and last name sent as first_name and
 * last_name. StubTest.user fills the names, email and password. Callers then chain further setters
 * such as city or lastName onto that same instance before sending it. Fields no setter touched
 * stay null.
 */
package com.landalix.client.v4.model;

import com.google.gson.annotations.SerializedName;

/**
 * The UserInput JSON object that the API takes.
 */
public class UserRequest {

  @SerializedName("first_name")
  private String firstName;

  @SerializedName("last_name")
  private String lastName;

  private String address;

  private String city;

  private String country;

  private String email;

  private String password;

  public UserRequest firstName(String firstName) {
    this.firstName = firstName;
    return this;
  }

  public UserRequest lastName(String lastName) {
    this.lastName = lastName;
    return this;
  }

  public UserRequest address(String address) {
    this.address = address;
    return this;
  }

  public UserRequest city(String city) {
    this.city = city;
    return this;
  }

  public UserRequest country(String country) {
    this.country = country;
    return this;
  }

  public UserRequest email(String email) {
    this.email = email;
    return this;
  }

  public UserRequest password(String password) {
    this.password = password;
    return this;
  }
}
