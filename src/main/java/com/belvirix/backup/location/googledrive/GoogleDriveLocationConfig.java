/*
 * Keeps the chosen account's name and account type in the "googledrive" preference source from
 * LocationConfigBase, and both are declared required. This pair is what
 * OperationLocationGoogleDrive uses to rebuild an android.accounts.Account. Setting and clearing
 * each commit both keys in one write.
 */
package com.belvirix.backup.location.googledrive;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvirix.backup.location.LocationConfigBase;

public class GoogleDriveLocationConfig extends LocationConfigBase {
	public static final String DRIVE_ACCOUNT_NAME = "drive_account_name";
	public static final String DRIVE_ACCOUNT_TYPE = "drive_account_type";
	
	private static final String [] REQUIRED_CONFIG_KEYS =
		new String[] { DRIVE_ACCOUNT_NAME, DRIVE_ACCOUNT_TYPE };
				
	public GoogleDriveLocationConfig(Context context) {
		super(context, "googledrive", REQUIRED_CONFIG_KEYS);
	}

	public String getDriveAccountName(){
		// Returns null when unset, and registeredAccount treats that null as no registered
		// account.
		return getConfigSource().getString(DRIVE_ACCOUNT_NAME, null);
	}
	public boolean hasDriveAccountName() {
		return getConfigSource().contains(DRIVE_ACCOUNT_NAME);
	}
	
    public void clear() {
        SharedPreferences.Editor editor = getConfigSource().edit();
        editor.remove(DRIVE_ACCOUNT_NAME);
        editor.remove(DRIVE_ACCOUNT_TYPE);
        editor.commit();
    }
    
    public void setDriveAccount(String driveAccountName, String driveAccountType){
    	  SharedPreferences.Editor editor = getConfigSource().edit();
          editor.putString(DRIVE_ACCOUNT_NAME, driveAccountName);
          editor.putString(DRIVE_ACCOUNT_TYPE, driveAccountType);
          editor.commit();
    }    
    
    public String getDriveAccountType(){
    	// Returns null when unset, for example after clear().
    	return getConfigSource().getString(DRIVE_ACCOUNT_TYPE, null);
    }
}
