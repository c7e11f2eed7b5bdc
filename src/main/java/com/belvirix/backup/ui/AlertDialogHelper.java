/*
 * Static factories that return preset AlertDialogBuilder instances: a plain builder, an edit
 * dialog tied to a TextView, alerts with one OK button, and confirms with only a title, message
 * and icon. Overloads that take resource ids resolve them through the Context and delegate to the
 * String versions. The alert variant with a message id is the exception: it passes the id straight
 * to the builder. No factory shows its dialog, so callers can still add buttons or listeners
 * before displaying it.
 */
package com.belvirix.backup.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.TextView;

import com.belvirix.android.os.Versions;
import com.belvirix.backup.R;

public class AlertDialogHelper {

	/**
	 * Shared listener for buttons whose only job is to close their dialog; createAlert uses it for
	 * the OK button.
	 */
	public static final DialogInterface.OnClickListener EMPTY_CLICK_LISTENER = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();
		}
	};

	/**
	 * Every factory here creates its builder through this hook. Both hooks are protected, so
	 * subclasses can reach them.
	 */
	protected static AlertDialogBuilder newInstance(Context context) {
		return new AlertDialogBuilder(context);
	}

	protected static AlertDialogBuilder newInstanceWithTheme(Context context, int theme) {
		return new AlertDialogBuilder(context, theme);
	}

	public static AlertDialogBuilder createBuilder(Context context) {
		return newInstance(context);
	}

	/**
	 * Connects the given text view to the builder through two chained calls before returning it;
	 * the same view is passed to both calls.
	 */
	public static AlertDialogBuilder createEdit(Context context, TextView editText) {
		AlertDialogBuilder builder = newInstance(context);
		builder
			.setButtonStateTextWatch(editText)
			.setKeyboardVisibleOnFocusChange(editText);

		return builder;
	}

	public static AlertDialogBuilder createAlert(Context context, int titleResourceId, String message) {
		return createAlert(context, context.getString(titleResourceId), message);
	}

	public static AlertDialogBuilder createAlert(Context context, int titleResourceId, int messageResourceId) {
		return createAlert(context, context.getString(titleResourceId), messageResourceId);
	}

	public static AlertDialogBuilder createAlert(Context context, String title, String message) {
		AlertDialogBuilder builder = newInstance(context);
		builder
				.setMessage(message)
				.setTitle(title)
				.setCancelable(false)
				.setPositiveButton(R.string.general_ok, EMPTY_CLICK_LISTENER);

			// Honeycomb and later take the icon from the theme's alertDialogIcon attribute; older
			// releases get the fixed ic_dialog_alert drawable.
			if (Versions.isReleaseOrAfter(Build.VERSION_CODES.HONEYCOMB))
				builder.setIconAttribute(android.R.attr.alertDialogIcon);
			else
				builder.setIcon(android.R.drawable.ic_dialog_alert);

		return builder;
	}

	public static AlertDialogBuilder createAlert(Context context, String title, int messageResourceId) {
		AlertDialogBuilder builder = newInstance(context);
		builder
				.setMessage(messageResourceId)
				.setTitle(title)
				.setCancelable(false)
				.setPositiveButton(R.string.general_ok, EMPTY_CLICK_LISTENER);

			if (Versions.isReleaseOrAfter(Build.VERSION_CODES.HONEYCOMB))
				builder.setIconAttribute(android.R.attr.alertDialogIcon);
			else
				builder.setIcon(android.R.drawable.ic_dialog_alert);

		return builder;
	}

	public static AlertDialogBuilder createConfirm(Context context, int titleResourceId, int messageResourceId) {
		return createConfirm(context, context.getString(titleResourceId), context.getString(messageResourceId));
	}

	public static AlertDialogBuilder createConfirm(Context context, int titleResourceId, String message) {
		return createConfirm(context, context.getString(titleResourceId), message);
	}

	/**
	 * Unlike createAlert, this sets no buttons and leaves cancelability at the builder's default,
	 * so any buttons must be added by the caller.
	 */
	public static AlertDialogBuilder createConfirm(Context context, String title, String message) {
		AlertDialogBuilder builder = newInstance(context);
		builder
				.setMessage(message)
				.setTitle(title);

			if (Versions.isReleaseOrAfter(Build.VERSION_CODES.HONEYCOMB))
				builder.setIconAttribute(android.R.attr.alertDialogIcon);
			else
				builder.setIcon(android.R.drawable.ic_dialog_alert);

		return builder;
	}

}
