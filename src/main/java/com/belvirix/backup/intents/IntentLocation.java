/*
 * Holds a fixed static lookup from integer codes to upload location types, filled once when the
 * class loads. Callers query it only through static key lookups and size, and get returns null for
 * a code that has no entry.
 */
package com.belvirix.backup.intents;

import com.belvirix.backup.location.OperationLocationType;

import java.util.HashMap;
import java.util.Map;

public class IntentLocation {
  private static Map<Integer, OperationLocationType> locations = new HashMap<Integer, OperationLocationType>();
    
  static {        
      locations.put(3, OperationLocationType.BoxNet);
      locations.put(4, OperationLocationType.Dropbox);
      locations.put(1, OperationLocationType.FilesystemDevice);
      locations.put(2, OperationLocationType.FilesystemSdCard);    
  }

  public static boolean containsKey(Integer key) { return locations.containsKey(key); }
  public static boolean containsValue(int value) { return locations.containsKey(value); }
  public static OperationLocationType get(int key) { return locations.get(key); }
  public static int size() { return locations.size(); }
}
