/*
 * Describes an account: fromJson fills the id, name, quota and used space from JSON, while the
 * folder list and the two tokens come only from later addFolder and setter calls. toString prints
 * the folders but masks each token as '***' when set.
 */
package com.belvirix.android.ktcloud.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserInfo {

  private String userId;
  private String userName;
  private Long quota;
  private Long usedSpace;
  /**
   * Created empty in the constructor, so it is never null; getFolders returns this live list, not
   * a copy.
   */
  private ArrayList<Folder> folders;
  private String accessToken;
  private String tokenSecret;

  public UserInfo() {
    folders = new ArrayList<Folder>();
  }

  public static UserInfo fromJson(JSONObject jsonObject) {
    UserInfo userInfo = new UserInfo();
    userInfo.setUserId(JsonUtils.getString(jsonObject, "userId"));
    userInfo.setUserName(JsonUtils.getString(jsonObject, "userName"));
    // Missing or non-numeric values leave quota and used space null rather than zero.
    userInfo.setQuota(JsonUtils.getLong(jsonObject, "quota"));
    // Used space comes from the lowercase key usespace, unlike the camel-case keys around it.
    userInfo.setUsedSpace(JsonUtils.getLong(jsonObject, "usespace"));
    return userInfo;
  }

  public String getUserId() {
    return userId;
  }

  public String getUserName() {
    return userName;
  }

  public Long getQuota() {
    return quota;
  }

  public Long getUsedSpace() {
    return usedSpace;
  }

  public ArrayList<Folder> getFolders() {
    return folders;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public String getTokenSecret() {
    return tokenSecret;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public void setQuota(Long quota) {
    this.quota = quota;
  }

  public void setUsedSpace(Long usedSpace) {
    this.usedSpace = usedSpace;
  }

  public void addFolder(Folder folder) {
    folders.add(folder);
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public void setTokenSecret(String tokenSecret) {
    this.tokenSecret = tokenSecret;
  }

  @Override
  public String toString() {
    return "UserInfo{" +
        "userId='" + userId + '\'' +
        ", userName='" + userName + '\'' +
        ", quota=" + quota +
        ", usedSpace=" + usedSpace +
        ", folders=" + folders +
        ", accessToken=" + (accessToken == null ? "null" : "'***'") +
        ", tokenSecret=" + (tokenSecret == null ? "null" : "'***'") +
        '}';
  }
}
