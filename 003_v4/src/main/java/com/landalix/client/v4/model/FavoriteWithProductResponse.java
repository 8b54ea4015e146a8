package com.landalix.client.v4.model;

import com.google.gson.annotations.SerializedName;

/**
 * The FavoriteWithProduct JSON object that the API answers.
 */
public class FavoriteWithProductResponse {

  private Integer id;

  @SerializedName("user_id")
  private Integer userId;

  @SerializedName("product_id")
  private Integer productId;

  private ProductResponse product;

  public Integer getId() {
    return id;
  }

  public Integer getUserId() {
    return userId;
  }

  public Integer getProductId() {
    return productId;
  }

  public ProductResponse getProduct() {
    return product;
  }
}
