package com.landalix.client.v4.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Favorite JSON object that the API answers.
 */
public class FavoriteResponse {

  private Integer id;

  @SerializedName("user_id")
  private Integer userId;

  @SerializedName("product_id")
  private Integer productId;

  public Integer getId() {
    return id;
  }

  public Integer getUserId() {
    return userId;
  }

  public Integer getProductId() {
    return productId;
  }
}
