package com.landalix.client.with_bugs.model;

/**
 * The PurchasedProduct JSON object that the API answers.
 */
public class TopPurchasedProductsResponse {

    private String name;

    private Integer count;

    public String getName() {
        return name;
    }

    public Integer getCount() {
        return count;
    }
}
