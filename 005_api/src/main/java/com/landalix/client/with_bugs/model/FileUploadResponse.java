package com.landalix.client.with_bugs.model;

/**
 * The FileUpload JSON object that the API answers.
 */
public class FileUploadResponse {

    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }
}
