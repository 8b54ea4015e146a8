/*
 * Builds a product body with a name, description, price, rental flag and the ids of an existing
 * brand and category. Setters assign a field and return this instance. Boxed types let a field
 * stay null when it is not set, and CatalogTest's update sends a full body again, including the
 * brand and category ids.
 */
package com.landalix.client.v4.model;

import com.google.gson.annotations.SerializedName;

/**
 * The ProductInput JSON object that the API takes.
 */
public class ProductRequest {

  private String name;

  private String description;

  private Double price;

  /**
   * Sent as is_rental. CatalogTest filters on this flag, so after its update sets it to true, both
   * hammers come back.
   */
  @SerializedName("is_rental")
  private Boolean isRental;

  @SerializedName("brand_id")
  private Integer brandId;

  @SerializedName("category_id")
  private Integer categoryId;

  public ProductRequest name(String name) {
    this.name = name;
    return this;
  }

  public ProductRequest description(String description) {
    this.description = description;
    return this;
  }

  public ProductRequest price(Double price) {
    this.price = price;
    return this;
  }

  public ProductRequest isRental(Boolean isRental) {
    this.isRental = isRental;
    return this;
  }

  public ProductRequest brandId(Integer brandId) {
    this.brandId = brandId;
    return this;
  }

  public ProductRequest categoryId(Integer categoryId) {
    this.categoryId = categoryId;
    return this;
  }
}
