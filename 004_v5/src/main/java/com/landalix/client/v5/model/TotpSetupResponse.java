package com.landalix.client.v5.model;

import com.google.gson.annotations.SerializedName;

/**
 * The TotpSetup JSON object that the API answers.
 */
public class TotpSetupResponse {

    private String secret;

    @SerializedName("qr_code_url")
    private String qrCodeUrl;

    public String getSecret() {
        return secret;
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }
}
