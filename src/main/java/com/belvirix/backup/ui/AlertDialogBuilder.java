/*
 * The two setters only record text views. All wiring happens in create(), once the dialog object
 * exists for the listeners to capture.
 */
package com.belvirix.backup.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * AlertDialog.Builder with two extras for dialogs around a text field: the positive button is
 * enabled only while the field holds text, and the soft keyboard opens when the field gets focus.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {
	private TextView buttonStateText;
	private TextView keyboardText;

	public AlertDialogBuilder(Context context) {
		super(context);
	}

	public AlertDialogBuilder(Context context, int theme) {
		super(context, theme);
	}

	public AlertDialogBuilder setButtonStateTextWatch(TextView textView) {
		this.buttonStateText = textView;
		return this;
	}

	public AlertDialogBuilder setKeyboardVisibleOnFocusChange(TextView textView) {
		this.keyboardText = textView;
		return this;
	}

	@Override
	public AlertDialog create() {
		// Built first so that the listeners below can close over the finished dialog.
		final AlertDialog dialog = super.create();

		if (keyboardText != null) {
			keyboardText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						// The mode is set only when focus is gained and is never reset when focus
						// leaves.
						dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
		}

		if (buttonStateText != null) {
			// Buttons can be fetched only once the dialog is shown, so the first state is set in
			// onShow; an empty field starts with the button disabled.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				public void onShow(DialogInterface d) {
					updateButtonState(dialog);
				}
			});
			buttonStateText.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					updateButtonState(dialog);
				}
			});
		}

		return dialog;
	}

	private void updateButtonState(AlertDialog dialog) {
		Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// Null when no positive button was set on the builder.
		if (positive != null) {
			// Any character counts, a single space included: " " enables the button and ""
			// disables it.
			positive.setEnabled(buttonStateText.getText().length() > 0);
		}
	}
}
