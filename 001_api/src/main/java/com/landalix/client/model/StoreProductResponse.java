package com.landalix.client.model;

/**
 * The Product JSON object that the API answers to a stored product.
 */
public class StoreProductResponse extends ProductResponse {
}
