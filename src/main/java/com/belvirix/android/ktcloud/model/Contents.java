/*
 * Groups the files and folders of one parent folder, parsed from one JSON object whose "Files" and
 * "Folders" arrays go to File and Folder, which stamp each child with the parent id.
 */
package com.belvirix.android.ktcloud.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Contents {

  private String parentId;

  private List<File> files;
  private List<Folder> folders;

  public Contents(String parentId) {
    this.parentId = parentId;
    files = new ArrayList<File>();
    folders = new ArrayList<Folder>();
  }

  public static Contents fromJson(JSONObject jsonObject, String parentFolderId) {
    Contents contents = new Contents(parentFolderId);

    List<File> files = File.fromFilesJson(jsonObject, parentFolderId);
    // The getters hand out the live lists, so this adds to the instance itself.
    contents.getFiles().addAll(files);

    List<Folder> folders = Folder.fromFoldersJson(jsonObject, parentFolderId);
    contents.getFolders().addAll(folders);

    return contents;
  }

  public List<File> getFiles() {
    return files;
  }

  public List<Folder> getFolders() {
    return folders;
  }

  public String getParentId() {
    return parentId;
  }
}
