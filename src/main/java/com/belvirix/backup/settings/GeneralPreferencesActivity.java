/*
 * Shows the general settings screen and reacts to clicks on the update check, release notes and
 * license items. An update check shows a progress dialog; UpdateManager.checkNow then calls back
 * to remove it and show a failure or no-update dialog, or to open UpdateNotification for a result.
 * onActivityResult opens the store search for this package when that result code is above zero.
 * Every dialog is built on demand in onCreateDialog from its id, and the license dialog comes from
 * the injected licenseManager.
 */
package com.belvirix.backup.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.inject.Inject;
import com.belvirix.backup.R;
import com.belvirix.backup.layout.ReleaseNotes;
import com.belvirix.backup.layout.UpdateNotification;
import com.belvirix.backup.licensing.ILicenseManager;
import com.belvirix.backup.updatenotification.UpdateCompleteEvent;
import com.belvirix.backup.updatenotification.UpdateManager;
import com.belvirix.backup.updatenotification.UpdateResult;
import com.belvirix.diagnostics.DisplayUnexpectedError;

import java.util.logging.Level;
import java.util.logging.Logger;

public class GeneralPreferencesActivity extends SpritePreferenceActivity {
	/**
	 * Request code for UpdateNotification; it shares the value 1 with DIALOG_UPDATE_CHECKING, but
	 * request codes and dialog ids are separate namespaces.
	 */
	static final int UPDATE_REPLY = 1; 
    /**
     * Ids passed to showDialog and removeDialog and matched in onCreateDialog.
     */
    private static final int DIALOG_UPDATE_CHECKING = 1;
    private static final int DIALOG_UPDATE_NO_UPDATE = 2;
    private static final int DIALOG_UPDATE_FAIL = 3;
    private static final int DIALOG_ABOUT = 4;
    private static final int DIALOG_LICENSE = 5;

    @Inject
    ILicenseManager licenseManager;

	private static Logger logger = Logger.getLogger(PreferencesActivity.class.getName());
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// The flag is set by the base class; the list and preference items are set up only when it
    	// is false.
    	if(!guiceNotLoaded) {
	        // A transparent cache color hint keeps the list from drawing a solid background while
	        // scrolling.
	        getListView().setCacheColorHint(Color.TRANSPARENT);        
	        addPreferencesFromResource(R.xml.general_settings);
    	}
    }
    
    public boolean menuItemSelected(MenuItem item) {
    	return false;
    }

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		boolean handled = false;
		
		if (preference.getKey().equals("prefCheckForUpdate")) {
            // handled stays false for this key, so the method returns false even though the check
            // has started.
            final UpdateManager updateManager = new UpdateManager(this);

            showDialog(DIALOG_UPDATE_CHECKING);
            
            updateManager.checkNow(this, new UpdateCompleteEvent() {
                @Override
                public void handle(final UpdateResult args) {
                    // removeDialog, unlike dismiss, drops the managed dialog, so the next check
                    // rebuilds it through onCreateDialog.
                    removeDialog(DIALOG_UPDATE_CHECKING);
                    
                    if (!args.isSuccessfull()) {
                        showDialog(DIALOG_UPDATE_FAIL);
                    } else {
        				// A successful check with no URL means there is nothing newer to offer.
        				if(args.getUpdateUrl() == null) {
        					showDialog(DIALOG_UPDATE_NO_UPDATE);
        				}
        				else {
        					// UPDATE_REPLY routes the user's answer back to onActivityResult; the
        					// URL travels as the "url" extra.
        					startActivityForResult(new Intent(GeneralPreferencesActivity.this, UpdateNotification.class)
        						.putExtra("url", args.getUpdateUrl()), UPDATE_REPLY);
        				}
                    }
                }
            });
		}

		if (preference.getKey().equals("prefReleaseNotes")) {
			startActivity(new Intent(getApplicationContext(), ReleaseNotes.class));
			handled = true;
		} else if(preference.getKey().equals("prefLicense")) {
			showDialog(DIALOG_LICENSE);
			handled = true;
        } 
		
		return handled;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case UPDATE_REPLY:
				// User said yes
				if(resultCode > 0) {
					// Only codes above zero open the store: RESULT_CANCELED (0) and RESULT_OK (-1)
					// fall through.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// If nothing on the device handles the market scheme, startActivity throws
						// and the catch below only logs it.
						intent.setData(Uri.parse("market://search?q=pname:" + getPackageName()));
						startActivity(intent);
					} catch(Exception ex) {
						logger.warning("Cannot show update in Market as the app doesn't exist on this device");
					}
				}
				break;
		}
	}
	
    // ============
    // Dialogs
    // ============
    @Override
    protected Dialog onCreateDialog(int dialogType) {
    	// Stays null for an unknown id or when the license dialog fails to build.
    	Dialog dialog = null;
    	
        switch (dialogType) {
            case DIALOG_UPDATE_CHECKING:
            	ProgressDialog progressDialog = new ProgressDialog(this); 
            	dialog = progressDialog;
            	
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.prefs_check_for_update_dialog_checking));
                
                break;

            case DIALOG_UPDATE_NO_UPDATE:
                AlertDialog.Builder builderNoUpdate = new AlertDialog.Builder(this);

                builderNoUpdate.setIcon(android.R.drawable.ic_dialog_info);
                builderNoUpdate.setTitle(R.string.prefs_check_for_update_dialog_title);
                builderNoUpdate.setMessage(R.string.prefs_check_for_update_no_update);
                builderNoUpdate.setCancelable(true);
                builderNoUpdate.setPositiveButton(
                	getString(R.string.general_ok),
                    new DialogInterface.OnClickListener() {
						// The positive button closes the dialog by itself, so the listener has
						// nothing to do.
						public void onClick(DialogInterface dialog, int which) {
						}
                	});

                dialog = builderNoUpdate.create();
                
            	break;

            case DIALOG_UPDATE_FAIL:
                AlertDialog.Builder builderUpdateFail = new AlertDialog.Builder(this);

                builderUpdateFail.setIcon(android.R.drawable.ic_dialog_alert);
                builderUpdateFail.setTitle(R.string.prefs_check_for_update_dialog_title);
                builderUpdateFail.setMessage(R.string.prefs_check_for_update_fail);
                builderUpdateFail.setCancelable(true);
                builderUpdateFail.setPositiveButton(
                	getString(R.string.general_ok),
                    new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
                	});

                dialog = builderUpdateFail.create();
            	break;
            	
            case DIALOG_ABOUT:
                LayoutInflater aboutInflater = getLayoutInflater();
	            View aboutUs = aboutInflater.inflate(R.layout.dialog_about, (ViewGroup) findViewById(R.id.dialog_about_root));
	            TextView version = (TextView) aboutUs.findViewById(R.id.about_app_version_number);
	            PackageManager pM = getPackageManager();
	            try {
	            	// Reads this package's own versionName; the not-found branch shows fixed text
	            	// instead.
	            	PackageInfo pI = pM.getPackageInfo(getPackageName(), 0);
	            	version.setText("Version: " + pI.versionName);
	            } catch (PackageManager.NameNotFoundException e) {
	            	version.setText("Version: Not Found");
	            }

        		AlertDialog.Builder aboutUsbuilder = new AlertDialog.Builder(this);
        		aboutUsbuilder.setView(aboutUs);
        		aboutUsbuilder.setTitle(getString(R.string.about_title));
        		aboutUsbuilder.setPositiveButton(getString(R.string.general_ok), null);
     
        		dialog = aboutUsbuilder.create();
        		break;
        		
        	case DIALOG_LICENSE:
        		try {
        			// Any exception while building the license dialog is logged and a general
        			// error is shown, leaving dialog null.
        			dialog = licenseManager.displayLicense(this);
        		} catch(Exception ex) {
    				logger.log(Level.SEVERE, "License Error", ex);
    			    DisplayUnexpectedError.show(this, false);
        		}
        		break;
                    
            default:
    			// Unknown ids are only logged, and null is returned.
    			logger.log(Level.SEVERE, "Unknown dialog called with an id of " + dialogType);
    			break;
        }

        return dialog; 
    }
}
