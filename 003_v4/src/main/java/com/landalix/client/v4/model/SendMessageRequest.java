/*
 * Body for sending a contact message, with name, email, subject and text set by chained setters on
 * one mutable instance. The server answers with an AddContactMessageResponse that carries the
 * stored id and status.
 */
package com.landalix.client.v4.model;

/**
 * The MessageInput JSON object that the API takes.
 */
public class SendMessageRequest {

  private String name;

  private String email;

  private String subject;

  private String message;

  public SendMessageRequest name(String name) {
    this.name = name;
    return this;
  }

  public SendMessageRequest email(String email) {
    this.email = email;
    return this;
  }

  public SendMessageRequest subject(String subject) {
    this.subject = subject;
    return this;
  }

  public SendMessageRequest message(String message) {
    this.message = message;
    return this;
  }
}
