package com.landalix.client.v5.model;

/**
 * The BrandInput JSON object that the API takes.
 */
public class BrandRequest {

    private String name;

    private String slug;

    public BrandRequest name(String name) {
        this.name = name;
        return this;
    }

    public BrandRequest slug(String slug) {
        this.slug = slug;
        return this;
    }
}
