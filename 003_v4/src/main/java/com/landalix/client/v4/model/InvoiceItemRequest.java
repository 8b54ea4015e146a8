/*
 * One line of an invoice body: a product id, sent as product_id, and a quantity, both set by
 * chained setters on one mutable instance.
 */
package com.landalix.client.v4.model;

import com.google.gson.annotations.SerializedName;

/**
 * The InvoiceItemInput JSON object that the API takes.
 */
public class InvoiceItemRequest {

  @SerializedName("product_id")
  private Integer productId;

  private Integer quantity;

  public InvoiceItemRequest productId(Integer productId) {
    this.productId = productId;
    return this;
  }

  public InvoiceItemRequest quantity(Integer quantity) {
    this.quantity = quantity;
    return this;
  }
}
