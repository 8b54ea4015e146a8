/*
 * Request body naming a product and a quantity for a cart. The setters chain by returning this,
 * and product_id is the JSON key Gson writes.
 */
package com.landalix.client.v5.model;

import com.google.gson.annotations.SerializedName;

/**
 * The CartItemInput JSON object that the API takes.
 */
public class AddItemRequest {

    @SerializedName("product_id")
    private Integer productId;

    private Integer quantity;

    public AddItemRequest productId(Integer productId) {
        this.productId = productId;
        return this;
    }

    public AddItemRequest quantity(Integer quantity) {
        this.quantity = quantity;
        return this;
    }
}
