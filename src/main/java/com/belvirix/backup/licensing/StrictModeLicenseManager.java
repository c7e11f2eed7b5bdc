/*
 * Licence policy that always reports the app as authorised, has an empty authorisation step and
 * shows the no-licence message in its dialog.
 */
package com.belvirix.backup.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvirix.backup.R;

public class StrictModeLicenseManager implements ILicenseManager {

	/**
	 * Starts no activity, so a caller waiting on requestCode gets no result from this call.
	 */
	@Override
	public void doAuthorisation(Activity caller, int requestCode) {		
	}

	@Override
	public Dialog displayLicense(Activity caller) {
		LayoutInflater inflater = caller.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_license, (ViewGroup) caller.findViewById(R.id.dialog_about_root));

		TextView name = (TextView) layout.findViewById(R.id.name);
		TextView key = (TextView) layout.findViewById(R.id.key); 
		
		name.setText(R.string.activate_no_license);
		key.setText("");
			
		AlertDialog.Builder builder = new AlertDialog.Builder(caller);
		builder.setView(layout);
		builder.setTitle(R.string.license_title);
		builder.setPositiveButton(caller.getString(R.string.general_ok), null);
		// The dialog is created but not shown; the caller must call show() on it.
		return builder.create();
	}

	@Override
	public boolean isAuthorised(Activity activity) {
		return true;
	}

}
