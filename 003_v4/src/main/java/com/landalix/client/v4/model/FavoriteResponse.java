package com.landalix.client.v4.model;

/**
 * The Favorite JSON object that the API answers; its fields are those of the with_bugs client's model.
 */
public class FavoriteResponse extends com.landalix.client.with_bugs.model.FavoriteResponse {
}
