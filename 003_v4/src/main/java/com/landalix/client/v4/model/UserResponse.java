package com.landalix.client.v4.model;

import com.google.gson.annotations.SerializedName;

/**
 * The User JSON object that the API answers.
 */
public class UserResponse {

  private Integer id;

  @SerializedName("first_name")
  private String firstName;

  @SerializedName("last_name")
  private String lastName;

  private String address;

  private String city;

  private String country;

  private String email;

  public Integer getId() {
    return id;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getAddress() {
    return address;
  }

  public String getCity() {
    return city;
  }

  public String getCountry() {
    return country;
  }

  public String getEmail() {
    return email;
  }
}
