package com.landalix.client.v5.model;

/**
 * The TotpInput JSON object that the API takes.
 */
public class TotpVerifyRequest {

    private String totp;

    public TotpVerifyRequest totp(String totp) {
        this.totp = totp;
        return this;
    }
}
