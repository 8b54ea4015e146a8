package com.landalix.client.v4.model;

/**
 * The Message JSON object that the API answers to a sent message.
 */
public class AddContactMessageResponse extends PaginatedContactMessageResponseDataInner {
}
