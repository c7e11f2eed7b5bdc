package com.belvirix.backup.email;

import android.app.Activity;
import android.app.AlertDialog;

import com.belvirix.backup.R;

/**
 * The dialog shown when a screen fails with an exception the user cannot put right; it shows the
 * given detail of the failure below the unexpected-error title.
 */
public class DisplayUnknownException {
	public static void show(Activity activity, String details) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.error_unexpected_title)
				.setMessage(details)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.general_ok, null)
				.show();
	}
}
