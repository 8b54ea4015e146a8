/*
 * Gson fills this page from the snake_case keys current_page, last_page and per_page, and the
 * class offers only getters. The list test reads data from page 1, and the search test reads
 * total.
 */
package com.landalix.client.v5.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of InvoiceResponse objects as the API answers it.
 */
public class PaginatedInvoiceResponse {

    @SerializedName("current_page")
    private Integer currentPage;

    /**
     * Invoices of this page, each mapped to the v5 InvoiceResponse.
     */
    private List<InvoiceResponse> data;

    @SerializedName("last_page")
    private Integer lastPage;

    @SerializedName("per_page")
    private Integer perPage;

    private Integer total;

    public Integer getCurrentPage() {
        return currentPage;
    }

    public List<InvoiceResponse> getData() {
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
