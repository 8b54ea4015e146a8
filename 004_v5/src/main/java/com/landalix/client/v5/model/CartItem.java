package com.landalix.client.v5.model;

import com.google.gson.annotations.SerializedName;

/**
 * The CartItem JSON object that the API answers.
 */
public class CartItem {

    @SerializedName("product_id")
    private Integer productId;

    private Integer quantity;

    public Integer getProductId() {
        return productId;
    }

    public Integer getQuantity() {
        return quantity;
    }
}
