package com.landalix.client.v5.model;

/**
 * The CartItemAdded JSON object that the API answers.
 */
public class CartItemAddedResponse {

    private String result;

    public String getResult() {
        return result;
    }
}
