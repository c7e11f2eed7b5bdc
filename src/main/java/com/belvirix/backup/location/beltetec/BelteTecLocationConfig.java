/*
 * Stores the BelteTec account name and password as strings in the preference source that
 * LocationConfigBase opens under the "beltetec" name, and reads them back. Both keys go to the
 * base constructor as its required keys. Setting and clearing each use one editor and a single
 * commit, so the two entries change together.
 */
package com.belvirix.backup.location.beltetec;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvirix.backup.location.LocationConfigBase;

public class BelteTecLocationConfig extends LocationConfigBase {
	public static final String BELTETEC_ACCOUNT_NAME = "beltetec_account_name";
	public static final String BELTETEC_PASSWORD = "beltetec_password";
	
	private static final String [] REQUIRED_CONFIG_KEYS =
		new String[] {
			BELTETEC_ACCOUNT_NAME, BELTETEC_PASSWORD };
	
	public BelteTecLocationConfig(Context context) {
		super(context, "beltetec", REQUIRED_CONFIG_KEYS);
	}

	public String getBelteTecAccountName(){
		// Returns null when no name has been stored, for example after clear().
		return getConfigSource().getString(BELTETEC_ACCOUNT_NAME, null);
	}
	public boolean hasBelteTecAccountName() {
		// Checks only that the key exists, so a stored empty string still counts as present.
		return getConfigSource().contains(BELTETEC_ACCOUNT_NAME);
	}
	
    public void clear() {
        SharedPreferences.Editor editor = getConfigSource().edit();
        editor.remove(BELTETEC_ACCOUNT_NAME);
        editor.remove(BELTETEC_PASSWORD);
        // Both removals go through one commit, so the name and password are removed together.
        editor.commit();
    }
    
    public void setBelteTecAccount(String belteTecAccountName, String belteTecPassword){
    	  SharedPreferences.Editor editor = getConfigSource().edit();
          editor.putString(BELTETEC_ACCOUNT_NAME, belteTecAccountName);
          editor.putString(BELTETEC_PASSWORD, belteTecPassword);
          editor.commit();
    }  
    
    public String getBelteTecPassword(){
    	return getConfigSource().getString(BELTETEC_PASSWORD, null);
    }
}
