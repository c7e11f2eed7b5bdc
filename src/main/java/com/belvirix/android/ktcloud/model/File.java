/*
 * Models one stored file and builds it from a JSON object whose field names vary: for the date,
 * type and size, a second spelling, when present, overrides the first. fromFilesJson maps each
 * entry of a "Files" array through fromJson and then overwrites the parent id with the caller's,
 * if non-null; the one-argument overload keeps whatever parent_folder_id the entry itself carried.
 */
package com.belvirix.android.ktcloud.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class File {

  private String fileId;
  private String fileName;
  private Long fileSize;
  private String modifiedDate;
  private String contentType;
  private boolean presentOnServer;
  private String parentFolderId;
  private String createDate;

  public static File fromJson(JSONObject obj) {
    File file = new File();

    file.setFileId(JsonUtils.getString(obj, "file_id"));
    file.setFileName(JsonUtils.getString(obj, "file_name"));
    if (obj.has("modified_date")) {
      file.setModifiedDate(JsonUtils.getString(obj, "modified_date"));
    }
    // Read after modified_date, so when both keys exist modify_date wins; with neither, the date
    // stays null.
    if (obj.has("modify_date")) {
      file.setModifiedDate(JsonUtils.getString(obj, "modify_date"));
    }
    // Read unconditionally, so a missing mediaType sets null first; content_type then replaces it
    // when present.
    file.setMediaType(JsonUtils.getString(obj, "mediaType"));
    if (obj.has("content_type")) {
      file.setMediaType(JsonUtils.getString(obj, "content_type"));
    }
    // A missing or non-boolean presentOnServer counts as true.
    file.setPresentOnServer(JsonUtils.getBoolean(obj, "presentOnServer", true));
    file.setParentFolderId(JsonUtils.getString(obj, "parent_folder_id"));
    if (obj.has("file_size")) {
      file.setFileSize(JsonUtils.getLong(obj, "file_size"));
    }
    // size is read last, so when both keys exist its value, even null from a failed parse,
    // replaces the one from file_size.
    if (obj.has("size")) {
      file.setFileSize(JsonUtils.getLong(obj, "size"));
    }
    file.setCreateDate(JsonUtils.getString(obj, "create_date"));

    return file;
  }

  public static List<File> fromFilesJson(JSONObject jsonObject) {
    return fromFilesJson(jsonObject, null);
  }

  public static List<File> fromFilesJson(JSONObject jsonObject, String parentFolderId) {
    List<File> fileList = new ArrayList<File>();

    // No "Files" key yields an empty list rather than an error.
    if (jsonObject.has("Files")) {
      try {
        JSONArray files = jsonObject.getJSONArray("Files");

        for (int i = 0; i < files.length(); i++) {
          // An entry that is not an object raises JSONException, which ends the whole parse with
          // IllegalStateException.
          JSONObject obj = files.getJSONObject(i);
          File file = File.fromJson(obj);
          // A null parentFolderId keeps the value parsed from the entry's own parent_folder_id.
          if (parentFolderId != null) {
            file.setParentFolderId(parentFolderId);
          }
          fileList.add(file);
        }
      } catch (JSONException e) {
        throw new IllegalStateException("Folders missing (even though has() returned true)");
      }
    }
    return fileList;
  }

  public String getFileId() {
    return fileId;
  }

  public String getFileName() {
    return fileName;
  }

  public Long getFileSize() {
    return fileSize;
  }

  public String getModifiedDate() {
    return modifiedDate;
  }

  public String getContentType() {
    return contentType;
  }

  public boolean isPresentOnServer() {
    return presentOnServer;
  }

  public String getParentFolderId() {
    return parentFolderId;
  }

  public String getCreateDate() {
    return createDate;
  }

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setFileSize(Long fileSize) {
    this.fileSize = fileSize;
  }

  public void setModifiedDate(String modifiedDate) {
    this.modifiedDate = modifiedDate;
  }

  /**
   * Sets the value getContentType returns; fromJson feeds it mediaType or content_type.
   */
  public void setMediaType(String contentType) {
    this.contentType = contentType;
  }

  public void setPresentOnServer(boolean presentOnServer) {
    this.presentOnServer = presentOnServer;
  }

  public void setParentFolderId(String parentFolderId) {
    this.parentFolderId = parentFolderId;
  }

  public void setCreateDate(String createDate) {
    this.createDate = createDate;
  }

  @Override
  public String toString() {
    return "File{" +
        "fileId='" + fileId + '\'' +
        ", fileName='" + fileName + '\'' +
        ", fileSize=" + fileSize +
        ", modifiedDate='" + modifiedDate + '\'' +
        ", contentType='" + contentType + '\'' +
        ", presentOnServer=" + presentOnServer +
        ", parentFolderId='" + parentFolderId + '\'' +
        ", createDate='" + createDate + '\'' +
        '}';
  }
}
