package com.landalix.client.with_bugs.model;

import com.google.gson.annotations.SerializedName;

/**
 * The SalesPerCountry JSON object that the API answers.
 */
public class TotalSalesPerCountryResponse {

    private String country;

    @SerializedName("total_sales")
    private Double totalSales;

    public String getCountry() {
        return country;
    }

    public Double getTotalSales() {
        return totalSales;
    }
}
