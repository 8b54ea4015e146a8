package com.landalix.client.v5.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The Cart JSON object that the API answers.
 */
public class CartResponse {

    private Integer id;

    @SerializedName("cart_items")
    private List<CartItem> cartItems;

    public Integer getId() {
        return id;
    }

    public List<CartItem> getCartItems() {
        return cartItems;
    }
}
