package com.landalix.client.with_bugs.model;

/**
 * The SalesPerWeek JSON object that the API answers.
 */
public class AverageSalesPerWeekResponse {

    private Integer week;

    private Double average;

    private Integer amount;

    public Integer getWeek() {
        return week;
    }

    public Double getAverage() {
        return average;
    }

    public Integer getAmount() {
        return amount;
    }
}
