package com.landalix.client.v4.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Product JSON object that the API answers.
 */
public class StoreProductResponse {

  private Integer id;

  private String name;

  private String description;

  private Double price;

  @SerializedName("is_rental")
  private Boolean isRental;

  @SerializedName("brand_id")
  private Integer brandId;

  @SerializedName("category_id")
  private Integer categoryId;

  public Integer getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public Double getPrice() {
    return price;
  }

  public Boolean getIsRental() {
    return isRental;
  }

  public Integer getBrandId() {
    return brandId;
  }

  public Integer getCategoryId() {
    return categoryId;
  }
}
