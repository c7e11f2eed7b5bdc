/*
 * Keeps a single user id, the only required key, in the "ktcloud" preference source from
 * LocationConfigBase. Setting and clearing it each commit one change immediately.
 */
package com.belvirix.backup.location.ktcloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvirix.backup.location.LocationConfigBase;

public class KTCloudLocationConfig extends LocationConfigBase {    
    public static final String USER_ID = "userId";	
	private static final String [] REQUIRED_CONFIG_KEYS =
		new String[] { USER_ID };
		
	public KTCloudLocationConfig(Context context) {
		super(context, "ktcloud", REQUIRED_CONFIG_KEYS);
	}
        
	public String getUserId() {
		// Returns null when no user id has been stored.
		return getConfigSource().getString(USER_ID, null);
	}
	
	public boolean hasUserId() {
		return getConfigSource().contains(USER_ID);
	}
	
	public void setUserId(String userId) {
        SharedPreferences.Editor editor = getConfigSource().edit();
        editor.putString(USER_ID, userId);
        editor.commit();
	} 
	
	public void clear() {
	    SharedPreferences.Editor editor = getConfigSource().edit();
	    editor.remove(USER_ID);
	    editor.commit();
	}
}
