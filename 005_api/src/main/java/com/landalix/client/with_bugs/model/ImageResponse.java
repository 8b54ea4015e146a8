/*
 * Holds an image record read from the API, with file_name mapped to fileName. The catalog test
 * expects three of them, with ids 1 to 3, each having a title and a file name.
 */
package com.landalix.client.with_bugs.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Image JSON object that the API answers.
 */
public class ImageResponse {

    private Integer id;

    private String title;

    @SerializedName("file_name")
    private String fileName;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFileName() {
        return fileName;
    }
}
