package com.landalix.client.with_bugs.model;

/**
 * The ForgotPassword JSON object that the API takes.
 */
public class ForgotPasswordRequest {

    private String email;

    public ForgotPasswordRequest email(String email) {
        this.email = email;
        return this;
    }
}
