package com.landalix.client.v4.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The CategoryTree JSON object that the API answers.
 */
public class CategoryTreeResponse {

  private Integer id;

  @SerializedName("parent_id")
  private Integer parentId;

  private String name;

  private String slug;

  @SerializedName("sub_categories")
  private List<CategoryTreeResponse> subCategories;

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

  public List<CategoryTreeResponse> getSubCategories() {
    return subCategories;
  }
}
