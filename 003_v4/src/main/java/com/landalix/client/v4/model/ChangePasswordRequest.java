/*
 * Holds the three fields of a change-password body, which the chained setters fill on one mutable
 * instance. The snake_case keys Gson writes come from the SerializedName annotations, not from the
 * Java field names.
 */
package com.landalix.client.v4.model;

import com.google.gson.annotations.SerializedName;

/**
 * The ChangePassword JSON object that the API takes.
 */
public class ChangePasswordRequest {

  @SerializedName("current_password")
  private String currentPassword;

  @SerializedName("new_password")
  private String newPassword;

  /**
   * UserFavoriteTest sets this to the same value as newPassword and expects the change to succeed.
   */
  @SerializedName("new_password_confirmation")
  private String newPasswordConfirmation;

  public ChangePasswordRequest currentPassword(String currentPassword) {
    this.currentPassword = currentPassword;
    return this;
  }

  public ChangePasswordRequest newPassword(String newPassword) {
    this.newPassword = newPassword;
    return this;
  }

  public ChangePasswordRequest newPasswordConfirmation(String newPasswordConfirmation) {
    this.newPasswordConfirmation = newPasswordConfirmation;
    return this;
  }
}
