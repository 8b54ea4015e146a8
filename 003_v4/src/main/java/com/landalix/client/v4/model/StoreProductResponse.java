package com.landalix.client.v4.model;

/**
 * The Product JSON object that the API answers to a stored product.
 */
public class StoreProductResponse extends ProductResponse {
}
