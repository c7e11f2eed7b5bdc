/*
 * Security settings screen for turning on encryption and setting its password. Turning on
 * "prefEnableEncryption" enables the change-password preference, and when no password is set yet
 * it opens the password dialog; "prefChangePassword" opens that dialog directly. The dialog is
 * kept alive across restarts: a shared-preference flag is set when it opens, and onResume reopens
 * it while that flag is true. Text typed so far is kept in a static map and put back into the
 * fields. The OK, cancel and back-key paths each clear the flag and the saved text, then call
 * updatePrefScreen, which sets the encryption state and restarts the activity.
 */
package com.belvirix.backup.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belvirix.backup.R;
import com.belvirix.text.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SecurityPreferencesActivity extends SpritePreferenceActivity
{
	private static Logger logger = Logger.getLogger(PreferencesActivity.class.getName());
	private EncryptionManager encryptionManager;
	private PreferenceScreen preferenceScreen;
	/**
	 * editor and pref both come from the preference screen's shared preferences in onCreate; they
	 * stay null when the Guice setup was skipped, which getIsDialogRequired allows for.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences pref;
	/**
	 * Shared-preference key of the flag that marks a password dialog as pending.
	 */
	private String IS_DIALOG_REQUIRED = "is_dialog_required";
	/**
	 * Keys into enteredPasswords for the two fields; clearPasswordPref also writes null under the
	 * same names in shared preferences.
	 */
	private String TXT_PASSWORD_ONE = "password_one";
	private String TXT_PASSWORD_TWO = "password_two";
	/**
	 * Static, so typed text outlives a recreated activity; every access is synchronized on the map
	 * itself.
	 */
	private static final Map<String, String> enteredPasswords = new HashMap<String, String>();
	/**
	 * The last password dialog built, checked by onResume to avoid opening a second one.
	 */
	private AlertDialog passwordDialog;
	
	public void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	  if (!guiceNotLoaded) {
		getListView().setCacheColorHint(Color.TRANSPARENT);  
		addPreferencesFromResource(R.xml.security_settings);
		preferenceScreen= this.getPreferenceScreen(); 
		editor = preferenceScreen.getSharedPreferences().edit();
		pref = preferenceScreen.getSharedPreferences();		
		encryptionManager = new EncryptionManager(this);
		encryptionManager.enableChangePassword(preferenceScreen);
	  }
	}

	/**
	 * Always reports the menu item as not handled.
	 */
	public boolean menuItemSelected(MenuItem item)
	{
		return false;
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// true means the click was consumed; only the two encryption keys are consumed.
		boolean returnValue = true;
		if (preference.getKey().equals("prefEnableEncryption")){
			enableEncryption(preferenceScreen, preference);
		} else if (preference.getKey().equals("prefChangePassword")){
			changePassword();
		} else {
			returnValue = false;
		}
		return returnValue;
	}
	private void enableEncryption(PreferenceScreen preferenceScreen, Preference preference) {
		try {
			Preference changePassword = preferenceScreen.findPreference("prefChangePassword");
			SharedPreferences sharedPreferences = preferenceScreen.getSharedPreferences();
			// The change-password preference follows the stored checkbox value, and the dialog
			// opens only when that value is on and no password exists yet.
			changePassword.setEnabled(sharedPreferences.getBoolean("prefEnableEncryption", false));				
			if (!encryptionManager.isPasswordSet() && sharedPreferences.getBoolean("prefEnableEncryption", false)){
				changePassword();					
			}				
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error enabling encryption", e);
		}		
	}
	
	private void setDialogRequiredTrue(){
		editor.putBoolean(IS_DIALOG_REQUIRED, true);
		editor.commit();
	}
	
	
	private void savePassword(String controlId, String pass){			
		synchronized (enteredPasswords) {
			enteredPasswords.put(controlId, pass);
		}
	}
	private String getPassword(String ControlId){
		synchronized (enteredPasswords) {
			return enteredPasswords.get(ControlId);
		}
	}	
	private Boolean getIsDialogRequired(){
		return (pref == null) ? false : pref.getBoolean(IS_DIALOG_REQUIRED, false); 
	}
	
	private void setDialogRequiredFalse(){
		editor.putBoolean(IS_DIALOG_REQUIRED, false);
		editor.commit();
	}	
	private void clearPasswordPref(){
		synchronized (enteredPasswords) {
			enteredPasswords.clear();
		}
		editor.putString(TXT_PASSWORD_ONE, null);
		editor.putString(TXT_PASSWORD_TWO, null);
		editor.commit();
	}
	private void changePassword(){								
		LayoutInflater factory = LayoutInflater.from(this);
		
		// The flag is set before the dialog is built, so onResume can bring it back if the
		// activity is recreated while it is open.
		if (getIsDialogRequired() == false){
			setDialogRequiredTrue();
		}		
		
		final View dialogView = factory
				.inflate(R.layout.dialog_password_change, null);
		
		final TextView txtPassword1 = (TextView) dialogView
		.findViewById(R.id.txtPassword);
		
		final TextView txtPassword2 = (TextView) dialogView
		.findViewById(R.id.txtPasswordConfirm);

		// Text saved before a restart is put back into the fields before the watchers are
		// attached, so restoring it does not save it again.
		if (getPassword(TXT_PASSWORD_ONE) != null){
			txtPassword1.setText(getPassword(TXT_PASSWORD_ONE));
		}
		if (getPassword(TXT_PASSWORD_TWO) != null){
			txtPassword2.setText(getPassword(TXT_PASSWORD_TWO));
		}		
		
		// Not cancelable, so the back key does not cancel the dialog; the key listener below
		// handles back instead.
		final AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
		
				android.R.drawable.ic_dialog_alert).setTitle(R.string.prefs_change_password_title).setCancelable(false)
				.setView(dialogView).setPositiveButton(getString(R.string.general_ok),
		
						new DialogInterface.OnClickListener() {
		
							public void onClick(DialogInterface dialog, int whichButton) {
								try {
									// On success the pending flag and the saved text are cleared
									// and the screen restarts. If setPassword throws, its message
									// is shown in an error dialog while the flag and text are
									// kept. Pressing OK there restarts the activity, whose
									// onResume sees the flag and reopens the dialog with the same
									// text.
									encryptionManager.setPassword(txtPassword1.getText()
											.toString(), txtPassword2.getText().toString());
									setDialogRequiredFalse();
									clearPasswordPref();
									updatePrefScreen();
								} catch (Exception e) {
									logger.log(Level.SEVERE, "Error saving password", e);
									AlertDialog.Builder builder = new AlertDialog.Builder(SecurityPreferencesActivity.this);
								    builder.setMessage(e.getMessage())
								           .setIcon(android.R.drawable.ic_dialog_alert)
								           .setTitle(R.string.prefs_change_password_error_title)
								           .setPositiveButton(getString(R.string.general_ok),
								                  new DialogInterface.OnClickListener(){
							                	 	public void onClick(DialogInterface dialog, int whichButton) {
												    updatePrefScreen();
												}
								               	})
								              .setCancelable(false);
								    
									AlertDialog alert = builder.create();
									alert.show(); 		
								}																						
							}
		
						}).setNegativeButton(getString(R.string.schedule_cancel),
		
								new DialogInterface.OnClickListener() {
		
									// Cancel drops the pending flag and the typed text before the
									// screen restarts.
									public void onClick(DialogInterface dialog, int whichButton) {
										setDialogRequiredFalse();										
										clearPasswordPref();
										updatePrefScreen();
									}
		
								}).create();
		
		passwordDialog = dialog;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
			public void onCancel(DialogInterface dialog) {
				setDialogRequiredFalse();
				clearPasswordPref();
				updatePrefScreen();
			}
		
		});
		
		// Back-key release dismisses the dialog and runs the same cleanup as cancel; returning
		// false passes the event on.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
					dialog.dismiss();
					setDialogRequiredFalse();
					clearPasswordPref();
					updatePrefScreen();
				}
				return false;
			}
		
		});
		
		// The OK button can only be looked up after show(); it starts disabled unless both fields
		// already hold restored text.
		if(!dialog.isShowing())
		{
			dialog.show();
			if ( StringUtils.isEmpty(txtPassword1.getText()) || StringUtils.isEmpty(txtPassword2.getText()) ){
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			} else {
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			}				
		}
		
		// Each keystroke saves the field into enteredPasswords and enables OK only while both
		// fields are non-empty.
		txtPassword1.addTextChangedListener(new TextWatcher() {
	        public void  afterTextChanged(Editable s){     
	        	savePassword(TXT_PASSWORD_ONE, txtPassword1.getText().toString());
	        }
	        public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
	        public void  onTextChanged(CharSequence s, int start, int before, int count){	        	
				if ( StringUtils.isEmpty(txtPassword1.getText()) || StringUtils.isEmpty(txtPassword2.getText()) ){
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				} else {
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}	        	
	        }
	        
		});	
		txtPassword2.addTextChangedListener(new TextWatcher() {
	        public void  afterTextChanged(Editable s){   	        	
	        	savePassword(TXT_PASSWORD_TWO, txtPassword2.getText().toString());

	        }
	        public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
	        public void  onTextChanged(CharSequence s, int start, int before, int count){
				if ( StringUtils.isEmpty(txtPassword1.getText()) || StringUtils.isEmpty(txtPassword2.getText()) ){
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				} else {
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}	        	
	        }
		});			
	}
	
	/**
	 * Reopens a pending dialog, for example after the activity has been recreated by refreshScreen
	 * or by a rotation.
	 */
	protected void onResume() {
		super.onResume();
		if (getIsDialogRequired() == true && (passwordDialog == null || !passwordDialog.isShowing())){
			changePassword();
		}
	}	
	
	/**
	 * Encryption is switched to match whether a password now exists, and the screen is then
	 * rebuilt in either case.
	 */
	private void updatePrefScreen(){
		if (encryptionManager.isPasswordSet() == false) {
			encryptionManager.enableEncryption(preferenceScreen, false);	
			refreshScreen();
		} else if (encryptionManager.isPasswordSet() == true) {
			encryptionManager.enableEncryption(preferenceScreen, true);	
			refreshScreen();			
		}				
	}
	/**
	 * Finishing the activity and starting the same intent rebuilds the preference screen from the
	 * current stored values.
	 */
	private void refreshScreen() {
		Intent intent = this.getIntent();
		this.finish();
		startActivity(intent);
	}
}
