/*
 * Models one folder parsed from JSON, with fromFoldersJson turning a "Folders" array into a list
 * by mapping each entry through fromJson. The parent id is not read from the entry; it is set only
 * by the two-argument overload when given a non-null id, since its setter is private, so the
 * one-argument overload and fromJson leave it null.
 */
package com.belvirix.android.ktcloud.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Folder {

  private String folderName;
  private String folderId;
  private String folderType;
  private String parentFolderId;

  public static Folder fromJson(JSONObject jsonObject) {
    Folder folder = new Folder();
    folder.setFolderId(JsonUtils.getString(jsonObject, "folder_id"));
    folder.setFolderName(JsonUtils.getString(jsonObject, "folder_name"));
    folder.setFolderType(JsonUtils.getString(jsonObject, "folder_type"));
    return folder;
  }

  public static List<Folder> fromFoldersJson(JSONObject jsonObject) {
    return fromFoldersJson(jsonObject, null);
  }

  public static List<Folder> fromFoldersJson(JSONObject jsonObject, String parentFolderId) {
    List<Folder> folderList = new ArrayList<Folder>();

    // A missing "Folders" key returns an empty list.
    if (jsonObject.has("Folders")) {
      // A non-array value under "Folders" or an entry that is not an object raises JSONException,
      // rethrown as IllegalStateException with the cause attached, so one bad entry discards the
      // whole list.
      try {
        JSONArray folders = jsonObject.getJSONArray("Folders");

        for (int i = 0; i < folders.length(); i++) {
          JSONObject obj = folders.getJSONObject(i);
          Folder folder = Folder.fromJson(obj);
          if (parentFolderId != null) {
            folder.setParentFolderId(parentFolderId);
          }
          folderList.add(folder);
        }
      } catch (JSONException e) {
        throw new IllegalStateException("Folders missing (even though has() returned true)", e);
      }
    }
    return folderList;
  }

  public String getParentFolderId() {
    return parentFolderId;
  }

  public String getFolderName() {
    return folderName;
  }

  public void setFolderName(String folderName) {
    this.folderName = folderName;
  }

  public String getFolderId() {
    return folderId;
  }

  public void setFolderId(String folderId) {
    this.folderId = folderId;
  }

  public String getFolderType() {
    return folderType;
  }

  public void setFolderType(String folderType) {
    this.folderType = folderType;
  }

  /**
   * Private, so callers outside this class cannot change a folder's parent.
   */
  private void setParentFolderId(String parentFolderId) {
    this.parentFolderId = parentFolderId;
  }

  @Override
  public String toString() {
    return "Folder{" +
        "folderName='" + folderName + '\'' +
        ", folderId='" + folderId + '\'' +
        ", folderType='" + folderType + '\'' +
        ", parentFolderId='" + parentFolderId + '\'' +
        '}';
  }
}
