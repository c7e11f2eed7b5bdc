package com.belvirix.diagnostics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belvirix.backup.R;

/**
 * The dialog shown when something fails that the user cannot put right. Creating an instance
 * shows the general unexpected-error message; the static forms take the activity showing it and
 * whether OK should also close that activity (for a screen that failed to load).
 */
public class DisplayUnexpectedError {
	public DisplayUnexpectedError(Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.error_unexpected_title)
				.setMessage(R.string.error_unexpected_message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.general_ok, null)
				.show();
	}

	public static void show(Activity activity, boolean finishActivity) {
		showWithMessageTitle(activity, finishActivity, R.string.error_unexpected_message, R.string.error_unexpected_title);
	}

	public static void showErrorDialogWithMesage(Activity activity, boolean finishActivity, int messageId) {
		showWithMessageTitle(activity, finishActivity, messageId, R.string.error_unexpected_title);
	}

	/**
	 * The dialog cannot be cancelled, so the activity is closed (when asked) only through OK.
	 */
	public static void showWithMessageTitle(final Activity activity, final boolean finishActivity, int messageId, int titleId) {
		new AlertDialog.Builder(activity)
				.setTitle(titleId)
				.setMessage(messageId)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false)
				.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (finishActivity) {
							activity.finish();
						}
					}
				})
				.show();
	}
}
