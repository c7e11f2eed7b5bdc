/*
 * Screen for registering a new BoxNet account. It requires both fields to be non-empty, then runs
 * the registration on a background task while a non-cancelable progress box shows. On success it
 * closes with REGISTER_SUCCESS; on failure it picks an alert by matching text in the exception's
 * string form. onCreateDialog builds each dialog the first time its id is shown.
 */
package com.belvirix.backup.settings.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.belvirix.backup.R;
import com.belvirix.backup.engine.ActionOperation;
import com.belvirix.backup.engine.OperationAsyncTask;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.layout.SpriteActivity;
import com.belvirix.backup.location.IOperationLocationManager;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.util.Action;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OnlineProviderBoxSignUp extends SpriteActivity
{
	/**
	 * Same value as OnlineProviderBox.LOGIN_SUCCESS, which is 1, so the start screen's check also
	 * closes it after a successful sign-up.
	 */
	public static final int REGISTER_SUCCESS = 1;
	/**
	 * Dialog ids resolved in onCreateDialog; they only need to be distinct within this activity.
	 */
	private static final int DIALOG_AUTHENTICATE = 1;
	private static final int DIALOG_INVALID_EMAIL = 2;
	private static final int DIALOG_EMAIL_REGISTERED = 3;
	private static final int DIALOG_GENERAL_ERROR = 4;
	private static final int DIALOG_USERNAME_AND_PASSWORD_NEEDED = 5;
	
	private static Logger logger = Logger.getLogger(OnlineProviderBoxSignUp.class.getName());
	
	@Inject
	private IOperationLocationManager operationLocationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// When guiceNotLoaded is set, no layout or listeners are set up.
		if (!guiceNotLoaded)
		{
			setContentView(R.layout.online_provider_box_register);

			final EditText username = (EditText) findViewById(R.id.location_box_username);
			final EditText password = (EditText) findViewById(R.id.location_box_password);
			final TextView terms = (TextView) findViewById(R.id.location_box_terms);

			// Opens the provider's terms page in whichever app handles ACTION_VIEW for it.
			terms.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.box.net/static/html/terms.html")));
				}
			});

			final Button signUp = (Button) findViewById(R.id.location_box_sign_up_signup);
			final Button cancel = (Button) findViewById(R.id.location_box_cancel);

			signUp.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Only exactly empty fields are rejected; a single space is not equal to ""
					// and goes on to registration.
					if (username.getText().toString().equals("") || password.getText().toString().equals(""))
					{
						showDialog(DIALOG_USERNAME_AND_PASSWORD_NEEDED);
					}
					else
					{

						registerNewUser(username.getText().toString(), password.getText().toString(),
								new OperationCompleteEvent()
								{
									@Override
									public void handle(OperationResult args)
									{
										// The progress box is removed before any toast or alert
										// appears, on success and failure alike.
										removeDialog(DIALOG_AUTHENTICATE);

										if (args.isSuccessfull())
										{
											logger.info("Register success");
											Toast.makeText(
													OnlineProviderBoxSignUp.this,
													OnlineProviderBoxSignUp.this
													.getString(R.string.location_backup_box_account_sign_up_account_created),
													Toast.LENGTH_LONG).show();
											setResult(REGISTER_SUCCESS);
											finish();

										}
										else
										{
											// toString includes the exception's class name and
											// message, and the checks run in order. A text
											// containing both phrases therefore shows the
											// invalid-email alert, and text matching neither falls
											// to the general error.
											String exceptionMessage = args.getException().toString();

											if (exceptionMessage.contains("Invalid email"))
											{
												logger.severe("Register fail due to invalid email");
												showDialog(DIALOG_INVALID_EMAIL);
											}
											else if (exceptionMessage.contains("Email already registered"))
											{
												logger.severe("Register fail due to email alreay registered");
												showDialog(DIALOG_EMAIL_REGISTERED);
											}
											else
											{
												logger.severe("Register fail due to unknown error");
												showDialog(DIALOG_GENERAL_ERROR);
											}
										}
									}
								});
					}
				}
			});

			cancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		final Activity currentActivity = this;

		// One builder serves every alert case, since each call builds a single dialog. It goes
		// unused for the progress box and for an unknown id, which returns null.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch(id)
		{
			case DIALOG_AUTHENTICATE:
			{
				ProgressDialog progressDialog = new ProgressDialog(currentActivity);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.location_backup_box_account_sign_up_creating_account_title));
				progressDialog.setIcon(android.R.drawable.ic_dialog_alert);
				// Not cancelable, so it stays until the completion event removes it.
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
			}
			break;
			case DIALOG_INVALID_EMAIL:
			{
				builder.setMessage(R.string.location_backup_box_account_sign_up_dialog_fail_message_invalid_email)
				       .setTitle(R.string.location_backup_box_account_sign_up_dialog_fail_title)
				       .setIcon(android.R.drawable.ic_dialog_alert)
				       .setCancelable(true)
				       .setPositiveButton(getString(R.string.general_ok), null);
				dialog = builder.create();
			}
			break;
			case DIALOG_EMAIL_REGISTERED:
			{
				builder.setMessage(R.string.location_backup_box_account_sign_up_dialog_fail_message_email_registered)
				       .setTitle(R.string.location_backup_box_account_sign_up_dialog_fail_title)
				       .setIcon(android.R.drawable.ic_dialog_alert)
				       .setCancelable(true)
				       .setPositiveButton(getString(R.string.general_ok), null);
				dialog = builder.create();
			}
			break;
			case DIALOG_GENERAL_ERROR:
			{
				builder.setMessage(R.string.location_backup_box_account_sign_up_dialog_fail_message_general_error)
				       .setTitle(R.string.location_backup_box_account_sign_up_dialog_fail_title)
				       .setIcon(android.R.drawable.ic_dialog_alert)
				       .setCancelable(true)
				       .setPositiveButton(getString(R.string.general_ok), null);
				dialog = builder.create();
			}
			break;
			case DIALOG_USERNAME_AND_PASSWORD_NEEDED:
			{
				builder.setMessage(R.string.location_backup_box_account_sign_up_dialog_fail_message_missing_data)
				       .setTitle(R.string.location_backup_box_account_sign_up_dialog_fail_title)
				       .setIcon(android.R.drawable.ic_dialog_alert)
				       .setCancelable(true)
				       .setPositiveButton(getString(R.string.general_ok), null);
				dialog = builder.create();
			}
			break;
			default:
			{	
				logger.log(Level.SEVERE, "Tried to create an unknown dialog with an id of " + id);
			}
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Shows the progress dialog, then runs the registration on a background task. Unlike the login
	 * screen, this task is not handed over on a configuration change; the event runs against the
	 * activity instance that started it, which the manifest keeps when the screen turns.
	 */
	protected void registerNewUser(final String username, final String password, OperationCompleteEvent event)
	{
		showDialog(DIALOG_AUTHENTICATE);

		// The plain OperationAsyncTask holds no activity of its own, so the event's calls go to
		// this instance.
		OperationAsyncTask operationAsyncTaskInProgress = new OperationAsyncTask();
		operationAsyncTaskInProgress.setOnPostExecute(event);
		operationAsyncTaskInProgress.execute(new ActionOperation(new Action()
		{
			@Override
			public void execute() throws Exception
			{
				// The outcome reaches the event only as success or as the thrown exception, whose
				// text the handler then matches.
				operationLocationManager.getLocation(OperationLocationType.BoxNet).registerNewUser(username, password);
			}
		}, this));
	}
}
