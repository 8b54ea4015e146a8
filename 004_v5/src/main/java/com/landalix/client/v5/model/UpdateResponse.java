package com.landalix.client.v5.model;

/**
 * The Update JSON object that the API answers.
 */
public class UpdateResponse {

    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }
}
