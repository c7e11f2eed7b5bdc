/*
 * The activate button creates a SpriteLicenseManager and checks the typed name and key with it.
 * Either outcome is shown in a dialog, and on this path only OK in the success dialog sets a
 * result and closes the screen.
 */
package com.belvirix.backup.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvirix.backup.R;

/**
 * Asks for the licence holder's name and licence key. A key that SpriteLicenseManager accepts is
 * stored and the screen returns RESULT_OK; Cancel (or Back) returns RESULT_CANCELED.
 */
public class SpriteAuthorisation extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorisation_sprite);

		final EditText txtUser = (EditText)findViewById(R.id.txtUser);
		final EditText txtKey = (EditText)findViewById(R.id.txtKey);

		Button btnActivate = (Button)findViewById(R.id.btnActivate);
		btnActivate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				SpriteLicenseManager licenseManager = new SpriteLicenseManager();
				// Both fields are read at click time, so edits made after a failed try are checked
				// on the next click.
				if (licenseManager.isLicenseValid(SpriteAuthorisation.this, txtUser.getText().toString(), txtKey.getText().toString())) {
					// The success dialog cannot be dismissed with Back, so leaving it goes through
					// OK and RESULT_OK.
					new AlertDialog.Builder(SpriteAuthorisation.this)
						.setTitle(R.string.activate_sprite_dialog_success_title)
						.setMessage(R.string.activate_sprite_dialog_success)
						.setCancelable(false)
						.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								setResult(RESULT_OK);
								finish();
							}
						})
						.show();
				} else {
					// After a failure the dialog just closes and the screen stays open for another
					// try, with no result set.
					new AlertDialog.Builder(SpriteAuthorisation.this)
						.setTitle(R.string.activate_sprite_dialog_failure_title)
						.setMessage(R.string.activate_sprite_dialog_failure)
						.setPositiveButton(R.string.general_ok, null)
						.show();
				}
			}
		});

		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
			    // The result is set before finish so that the calling activity receives it.
			    setResult(RESULT_CANCELED);
			    finish();
			}
		});
	}
}
