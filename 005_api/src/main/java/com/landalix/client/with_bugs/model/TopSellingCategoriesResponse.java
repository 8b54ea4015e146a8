/*
 * Holds one row of a top-selling report: a category name and the total it earned. Both are read
 * from category_name and total_earned through SerializedName.
 */
package com.landalix.client.with_bugs.model;

import com.google.gson.annotations.SerializedName;

/**
 * The SellingCategory JSON object that the API answers.
 */
public class TopSellingCategoriesResponse {

    @SerializedName("category_name")
    private String categoryName;

    @SerializedName("total_earned")
    private Double totalEarned;

    public String getCategoryName() {
        return categoryName;
    }

    public Double getTotalEarned() {
        return totalEarned;
    }
}
