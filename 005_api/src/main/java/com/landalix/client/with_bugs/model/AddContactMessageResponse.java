package com.landalix.client.with_bugs.model;

/**
 * The Message JSON object that the API answers to a sent message.
 */
public class AddContactMessageResponse extends ContactResponse {
}
