package com.landalix.client.v5.model;

/**
 * The Brand JSON object that the API answers.
 */
public class BrandResponse {

    private Integer id;

    private String name;

    private String slug;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }
}
