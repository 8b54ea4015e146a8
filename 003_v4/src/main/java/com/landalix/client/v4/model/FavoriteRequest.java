package com.landalix.client.v4.model;

import com.google.gson.annotations.SerializedName;

/**
 * The FavoriteInput JSON object that the API takes.
 */
public class FavoriteRequest {

  @SerializedName("product_id")
  private Integer productId;

  public FavoriteRequest productId(Integer productId) {
    this.productId = productId;
    return this;
  }
}
