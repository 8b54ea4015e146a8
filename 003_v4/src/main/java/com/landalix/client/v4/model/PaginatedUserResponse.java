/*
 * One page of users as the API answers it, filled by Gson from keys such as per_page.
 * UserFavoriteTest checks that total falls from 2 to 1 after a deletion and reads the emails out
 * of data after a search.
 */
package com.landalix.client.v4.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of UserResponse objects as the API answers it.
 */
public class PaginatedUserResponse {

  @SerializedName("current_page")
  private Integer currentPage;

  private List<UserResponse> data;

  @SerializedName("last_page")
  private Integer lastPage;

  @SerializedName("per_page")
  private Integer perPage;

  private Integer total;

  public Integer getCurrentPage() {
    return currentPage;
  }

  public List<UserResponse> getData() {
    return data;
  }

  public Integer getLastPage() {
    return lastPage;
  }

  public Integer getPerPage() {
    return perPage;
  }

  public Integer getTotal() {
    return total;
  }
}
