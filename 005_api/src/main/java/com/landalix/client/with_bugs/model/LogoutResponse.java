package com.landalix.client.with_bugs.model;

/**
 * The Logout JSON object that the API answers.
 */
public class LogoutResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
