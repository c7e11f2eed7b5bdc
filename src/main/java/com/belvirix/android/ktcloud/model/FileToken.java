/*
 * Holds a transfer token parsed from JSON and turns it into a request address via getUrl. fromJson
 * fills the token, transfer mode and redirect address but not fileId, which stays null until
 * setFileId is called.
 */
package com.belvirix.android.ktcloud.model;

import org.json.JSONObject;

public class FileToken {

  private String fileToken;
  private String fileId;
  private String redirectUrl;
  private String transferMode;

  public static FileToken fromJson(JSONObject obj) {
    FileToken fileToken = new FileToken();
    fileToken.setFileToken(JsonUtils.getString(obj, "file_token"));
    fileToken.setTransferMode(JsonUtils.getString(obj, "transfer_mode"));
    fileToken.setRedirectUrl(JsonUtils.getString(obj, "redirect_url"));
    return fileToken;
  }

  public String getFileToken() {
    return fileToken;
  }

  public void setFileToken(String fileToken) {
    this.fileToken = fileToken;
  }

  public String getTransferMode() {
    return transferMode;
  }

  public String getFileId() {
    return fileId;
  }

  public void setTransferMode(String transferMode) {
    this.transferMode = transferMode;
  }

  public String getRedirectUrl() {
    return redirectUrl;
  }

  public void setRedirectUrl(String redirectUrl) {
    this.redirectUrl = redirectUrl;
  }

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }

  public String getUrl(String apiToken) {
    // Appends both tokens as query parameters to redirectUrl as given; e.g. redirectUrl R,
    // apiToken A and fileToken T give R?api_token=A&file_token=T, and a null field prints as null.
    return String.format("%s?api_token=%s&file_token=%s", redirectUrl, apiToken, fileToken);
  }
}
