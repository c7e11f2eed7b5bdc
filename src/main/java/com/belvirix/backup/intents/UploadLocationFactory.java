/*
 * Turns a destination string from the uploads data, boxnet or dropbox, into the drawable id of its
 * logo and its localized display name. Both maps are filled in the constructor. Both lookups throw
 * IllegalArgumentException for any other string, including null and names with different letter
 * case, such as Dropbox.
 */
package com.belvirix.backup.intents;

import android.content.Context;

import com.belvirix.backup.R;

import java.util.HashMap;
import java.util.Map;

public class UploadLocationFactory {
  Map<String, Integer> locationIcon = new HashMap<String, Integer>();
  Map<String, Integer> locationNames = new HashMap<String, Integer>();

  private Context context;

  public UploadLocationFactory(Context context) {
    this.context = context;
    locationIcon.put("boxnet", R.drawable.location_box_list_logo);
    locationIcon.put("dropbox", R.drawable.location_dropbox_list_logo);
    locationNames.put("boxnet", R.string.location_title_boxnet);
    locationNames.put("dropbox", R.string.location_title_dropbox);
  }

  public int getLocationIcon(String location) {
    if (! locationIcon.containsKey(location)) throw new IllegalArgumentException("No icon found for this location");
    else return locationIcon.get(location);
  }

  public String getLocationName(String cursorName) {
    if (! locationNames.containsKey(cursorName)) throw new IllegalArgumentException("Unknown location name");
    return context.getString(locationNames.get(cursorName));
  }
}
