package com.belvirix.diagnostics;

import android.app.AlertDialog;
import android.content.Context;

import com.belvirix.backup.R;

/**
 * Shows, as soon as it is created, an error dialog with the given message and an OK button. For
 * errors the user can act on, such as a corrupt backup file or a schedule that could not be saved.
 */
public class DisplayExpectedError {
	public DisplayExpectedError(Context context, int messageId) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.error_unexpected_title)
				.setMessage(messageId)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.general_ok, null)
				.show();
	}
}
