/*
 * Reads single values from a JSONObject, swallowing JSONException so a missing or unconvertible
 * key yields null, or for booleans the caller's default, instead of an exception.
 */
package com.belvirix.android.ktcloud.model;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

  public static String getString(JSONObject jsonObject, String key) {
    String value = null;
    try {
      value = jsonObject.getString(key);
    } catch (JSONException e) {
    }
    return value;
  }

  public static Long getLong(JSONObject jsonObject, String key) {
    Long value = null;
    try {
      // The primitive long is boxed; only a failure leaves null.
      value = jsonObject.getLong(key);
    } catch (JSONException e) {
    }
    return value;
  }

  public static boolean getBoolean(JSONObject jsonObject, String key, boolean defValue) {
    boolean value = defValue;
    try {
      value = jsonObject.getBoolean(key);
    } catch (JSONException e) {
    }
    return value;
  }
}
