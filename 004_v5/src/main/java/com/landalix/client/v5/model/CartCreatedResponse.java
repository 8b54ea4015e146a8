package com.landalix.client.v5.model;

/**
 * The CartCreated JSON object that the API answers.
 */
public class CartCreatedResponse {

    private Integer id;

    public Integer getId() {
        return id;
    }
}
