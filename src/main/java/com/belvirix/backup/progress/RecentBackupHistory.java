package com.belvirix.backup.progress;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvirix.backup.location.ImageFileInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Facilitates backup history to be tracked and available for later recovery. This should be limited to 
 * a small amount of records.
 *
 */
public class RecentBackupHistory {

  /**
   * All records are kept as one string under this key in the package-named preferences.
   */
  public static final String FILES = "recent_files";
  /**
   * At most this many records are kept. The oldest are dropped first.
   */
  public static final int HISTORY_SIZE = 2;
  private Context context;

  public RecentBackupHistory(Context context) {
    this.context = context;
  }

  /**
   * Add an backup image to the backup history for recall later.
   * @param newFile The imagefile info of the file to be added.
   * @throws Exception when unable to add to the backup history
   */
  public void addToBackupHistory(ImageFileInfo newFile) throws Exception {

    // The timestamp is set before matching, so an existing record with the same location id
    // receives the new time.
    newFile.setModifiedDate(System.currentTimeMillis());

    List<ImageFileInfo> recentList = getRecentList();

    boolean match = false;
    // The loop does not stop at the first match. Every record sharing the location id is updated
    // and moved to the end, and no duplicate is added.
    List<ImageFileInfo> matched = new ArrayList<ImageFileInfo>();
    for (Iterator<ImageFileInfo> it = recentList.iterator(); it.hasNext();) {
      ImageFileInfo item = it.next();
      if (item.getLocationId().equals(newFile.getLocationId())) {
        item.setModifiedDate(newFile.getModifiedDate());
        matched.add(item);
        it.remove();
        match = true;
      }
    }

    if (!match) {
      recentList.add(newFile);
    } else {
      recentList.addAll(matched);
    }

    // New records are appended at the end, so removing index 0 drops the oldest. A third record
    // pushes out the first.
    while (recentList.size() > HISTORY_SIZE) {
      recentList.remove(0);
    }

    setRecentList(recentList);
  }

  /**
   * Returns a list of backup history that can be used from outside this class.
   * @return List of ImageFileInfo objects.
   */
  public List<ImageFileInfo> getBackupHistory() {
    return this.getRecentList();
  }

  /**
   * Reads the backup history from SharedPreferences and returns the data.
   * @return List of backup history
   */
  private List<ImageFileInfo> getRecentList() {
    // Each record holds name, modified time, location id, size and scheduled flag, joined by "%,%"
    // and ended by "%#%".
    SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    String list = preferences.getString(FILES, null);

    List<ImageFileInfo> fileList = new ArrayList<ImageFileInfo>();
    if (list != null) {
      // String.split drops trailing empty strings, so the final "%#%" adds no empty record.
      String[] items = list.split("%#%");

      for (String s: items) {
        String[] fileItems = s.split("%,%");
        ImageFileInfo file = ImageFileInfo.createNew(fileItems[0], 
            Boolean.parseBoolean(fileItems[4]));
        file.setModifiedDate(Long.parseLong(fileItems[1]));
        file.setLocationId(fileItems[2]);
        file.setSize(Long.parseLong(fileItems[3]));
        fileList.add(file);
      }
    }

    return fileList;
  }

  /**
   * Sets the backup history data into the shared preferences.
   * @param recentList The backup history to store.
   * @throws Exception Can't convert list into historical store.
   */
  private void setRecentList(List<ImageFileInfo> recentList) throws Exception {
    StringBuilder storageList = new StringBuilder();

    // An empty list is never written, so the stored value stays as it was.
    if (recentList.size() != 0) {
      for (ImageFileInfo item : recentList) {
        storageList.append(item.getDisplayName() + "%,%");
        storageList.append(item.getModifiedDate() + "%,%");
        storageList.append(item.getLocationId() + "%,%");
        storageList.append(item.getSize() + "%,%");
        storageList.append(item.isScheduled() + "%#%");
      }

      SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString(FILES, storageList.toString());
      // commit writes synchronously before returning.
      editor.commit();
    }
  }
}
