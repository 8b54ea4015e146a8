package com.landalix.client.v4.model;

/**
 * The Message JSON object that the API answers.
 */
public class AddContactMessageResponse {

  private Integer id;

  private String name;

  private String email;

  private String subject;

  private String message;

  private String status;

  private String attachment;

  public Integer getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getEmail() {
    return email;
  }

  public String getSubject() {
    return subject;
  }

  public String getMessage() {
    return message;
  }

  public String getStatus() {
    return status;
  }

  public String getAttachment() {
    return attachment;
  }
}
