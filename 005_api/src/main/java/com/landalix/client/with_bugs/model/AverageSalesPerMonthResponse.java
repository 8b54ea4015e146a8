package com.landalix.client.with_bugs.model;

/**
 * The SalesPerMonth JSON object that the API answers.
 */
public class AverageSalesPerMonthResponse {

    private Integer month;

    private Double average;

    private Integer amount;

    public Integer getMonth() {
        return month;
    }

    public Double getAverage() {
        return average;
    }

    public Integer getAmount() {
        return amount;
    }
}
