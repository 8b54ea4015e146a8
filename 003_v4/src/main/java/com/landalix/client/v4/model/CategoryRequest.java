/*
 * Builds the body for storing or updating a category. Each setter assigns one field and returns
 * the same instance, so calls chain onto one mutable object that Gson turns into JSON.
 */
package com.landalix.client.v4.model;

import com.google.gson.annotations.SerializedName;

/**
 * The CategoryInput JSON object that the API takes.
 */
public class CategoryRequest {

  private String name;

  private String slug;

  /**
   * Sent under the JSON key parent_id. StubTest's category helper passes null here to make a
   * top-level category.
   */
  @SerializedName("parent_id")
  private Integer parentId;

  public CategoryRequest name(String name) {
    this.name = name;
    return this;
  }

  public CategoryRequest slug(String slug) {
    this.slug = slug;
    return this;
  }

  public CategoryRequest parentId(Integer parentId) {
    this.parentId = parentId;
    return this;
  }
}
