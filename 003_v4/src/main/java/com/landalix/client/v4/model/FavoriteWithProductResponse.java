package com.landalix.client.v4.model;

/**
 * The FavoriteWithProduct JSON object that the API answers: a Favorite with its product.
 */
public class FavoriteWithProductResponse extends FavoriteResponse {

  private ProductResponse product;

  public ProductResponse getProduct() {
    return product;
  }
}
