package com.landalix.client.v4.model;

import com.google.gson.annotations.SerializedName;

/**
 * The Category JSON object that the API answers.
 */
public class CategoryResponse {

  private Integer id;

  @SerializedName("parent_id")
  private Integer parentId;

  private String name;

  private String slug;

  public Integer getId() {
    return id;
  }

  public Integer getParentId() {
    return parentId;
  }

  public String getName() {
    return name;
  }

  public String getSlug() {
    return slug;
  }
}
