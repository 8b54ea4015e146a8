package com.landalix.client.with_bugs.model;

/**
 * The SalesOfYear JSON object that the API answers.
 */
public class TotalSalesOfYearsResponse {

    private Integer year;

    private Double total;

    public Integer getYear() {
        return year;
    }

    public Double getTotal() {
        return total;
    }
}
