package com.landalix.client.v4.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The CategoryTree JSON object that the API answers: a Category with its sub-categories.
 */
public class CategoryTreeResponse extends CategoryResponse {

  @SerializedName("sub_categories")
  private List<CategoryTreeResponse> subCategories;

  public List<CategoryTreeResponse> getSubCategories() {
    return subCategories;
  }
}
