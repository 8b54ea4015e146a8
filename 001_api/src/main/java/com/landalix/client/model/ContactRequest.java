/*
 * Holds a contact message to send. Each setter fills one field and returns this object, so a whole
 * request is built in one chained expression.
 */
package com.landalix.client.model;

/**
 * The MessageInput JSON object that the API takes.
 */
public class ContactRequest {

  private String name;

  private String email;

  private String subject;

  /**
   * The tests send a message with no name, so any setter may be skipped.
   */
  private String message;

  public ContactRequest name(String name) {
    this.name = name;
    return this;
  }

  public ContactRequest email(String email) {
    this.email = email;
    return this;
  }

  public ContactRequest subject(String subject) {
    this.subject = subject;
    return this;
  }

  public ContactRequest message(String message) {
    this.message = message;
    return this;
  }
}
