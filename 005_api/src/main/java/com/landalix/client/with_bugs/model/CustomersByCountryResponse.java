package com.landalix.client.with_bugs.model;

/**
 * The CustomersPerCountry JSON object that the API answers.
 */
public class CustomersByCountryResponse {

    private String country;

    private Integer amount;

    public String getCountry() {
        return country;
    }

    public Integer getAmount() {
        return amount;
    }
}
