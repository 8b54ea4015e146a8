package com.landalix.client.v4.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Token JSON object that the API answers.
 */
public class TokenResponse {

  @SerializedName("access_token")
  private String accessToken;

  @SerializedName("token_type")
  private String tokenType;

  @SerializedName("expires_in")
  private Integer expiresIn;

  public String getAccessToken() {
    return accessToken;
  }

  public String getTokenType() {
    return tokenType;
  }

  public Integer getExpiresIn() {
    return expiresIn;
  }
}
