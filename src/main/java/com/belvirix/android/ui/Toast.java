/*
 * Static helpers that show an Android toast from a string resource id. Toasts are short by
 * default, or long when the resource is used as a format pattern.
 */
package com.belvirix.android.ui;

import android.content.Context;

public class Toast {
	/**
	 * The private constructor prevents instances from being made outside this class.
	 */
	private Toast() { }
	
	public static void show(Context context, int messageId) {
		show(context, messageId, false);
	}
	
	public static void show(Context context, int messageId, boolean longDuration) {
		android.widget.Toast.makeText(context, messageId, longDuration ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
	}

	public static void showFormatted(Context context, int messageId, Object... args) {
		// Formatted toasts are always long; String.format fills the pattern using the default
		// locale.
		android.widget.Toast.makeText(context, String.format(context.getString(messageId), args), android.widget.Toast.LENGTH_LONG).show();
	}
}
