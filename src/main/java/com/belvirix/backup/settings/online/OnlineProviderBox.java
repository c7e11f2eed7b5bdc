/*
 * Screen that takes a username and password, checks them against the BoxNet location on a
 * background task, and closes with LOGIN_SUCCESS when they are accepted. onCreate reuses whatever
 * task getLastNonConfigurationInstance hands back and reattaches it, so a login that is still
 * running survives a recreation. The completion callback reaches the live screen through the
 * task's getActivity rather than through this. The background action writes authenticationResult,
 * and the callback reads it after a successful run. Each dialog id shown or removed here resolves
 * to a progress box or one of three failure alerts in onCreateDialog.
 */
package com.belvirix.backup.settings.online;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.google.inject.Inject;
import com.belvirix.backup.R;
import com.belvirix.backup.engine.ActionOperation;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.layout.SpriteActivity;
import com.belvirix.backup.location.IOperationLocationManager;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.util.Action;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OnlineProviderBox extends SpriteActivity
{
	/**
	 * Dialog ids passed to showDialog and removeDialog and resolved in onCreateDialog; they only
	 * need to be distinct within this activity.
	 */
	private static final int DIALOG_AUTHENTICATE = 1;
	private static final int DIALOG_AUTHENTICATION_FAILED = 2;
	private static final int DIALOG_COULD_NOT_CONNECT = 3;
	private static final int DIALOG_GENERAL_FAIL = 4;
	
	/**
	 * Result code set when the credentials are accepted; OnlineProviderBoxStartActivity compares
	 * against it to close itself.
	 */
	public static final int LOGIN_SUCCESS = 1;
	private static Logger logger = Logger.getLogger(OnlineProviderBox.class.getName());
	
	@Inject
	private IOperationLocationManager operationLocationManager;
	/**
	 * Written on the background thread and read in the completion callback only when the operation
	 * succeeded. If the call throws, the value from an earlier attempt stays but is not read,
	 * because the failure branch is taken.
	 */
	private boolean authenticationResult = false;
	/**
	 * Current or most recent login task; it carries the activity it reports to, which attach swaps
	 * after a recreation.
	 */
	private RotationAwareOperationAsyncTask operationAsyncTaskInProgress = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// When guiceNotLoaded is set, all setup is skipped, including the layout.
		if (!guiceNotLoaded)
		{
			this.operationAsyncTaskInProgress = (RotationAwareOperationAsyncTask)getLastNonConfigurationInstance();

			if(this.operationAsyncTaskInProgress == null)
			{
				this.operationAsyncTaskInProgress = new RotationAwareOperationAsyncTask(this);
			}
			else
			{
				// If we have an async operation we must be restarting from a screen spin,
				// so reattach it to this activity.
				operationAsyncTaskInProgress.attach(this);
			}

			// Managed dialogs are restored when the activity is recreated, so a progress box shown
			// before the turn would come back. When the carried-over task has already finished,
			// nothing else would remove it. A freshly created task is never FINISHED here.
			if (this.operationAsyncTaskInProgress.getStatus() == AsyncTask.Status.FINISHED)
			{
				removeDialog(DIALOG_AUTHENTICATE);
			}

			setupView();
		}
	}

	private void showLoginSuccessfulToast()
	{
		Toast.makeText(operationAsyncTaskInProgress.getActivity(),getString(R.string.location_account_checking_credentials_accepted), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Called by showDialog the first time an id is shown. removeDialog discards the instance, so
	 * the next showDialog builds it again. An unknown id is logged and yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		final Activity currentActivity = this;

		switch(id)
		{
			case DIALOG_AUTHENTICATE:
			{
				ProgressDialog progressDialog = new ProgressDialog(currentActivity);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.location_account_checking_credentials));
				progressDialog.setIcon(android.R.drawable.ic_dialog_alert);
				// Not cancelable, so the user cannot close it while the check runs; only
				// removeDialog in the completion callback closes it.
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
			}
			break;
			case DIALOG_AUTHENTICATION_FAILED:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
				builder.setMessage(R.string.location_account_checking_credentials_failed_message_incorrect_data)
				       .setTitle(R.string.location_account_checking_credentials_failed_title)
				       .setIcon(android.R.drawable.ic_dialog_alert)
				       .setCancelable(true)
				       .setPositiveButton(getString(R.string.general_ok), null);
				dialog = builder.create();
			}
			break;
			case DIALOG_COULD_NOT_CONNECT:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
				builder.setMessage(R.string.location_account_checking_credentials_failed_message_could_not_connect)
				       .setTitle(R.string.location_account_checking_credentials_failed_title)
				       .setIcon(android.R.drawable.ic_dialog_alert)
				       .setCancelable(true)
				       .setPositiveButton(getString(R.string.general_ok), null);
				dialog = builder.create();
			}
			break;
			case DIALOG_GENERAL_FAIL:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
				builder.setMessage(R.string.location_account_checking_credentials_failed_message_general)
				       .setTitle(R.string.location_account_checking_credentials_failed_title)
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
	 * Inflates fresh views on each call and binds the listeners to the new fields. It runs from
	 * onCreate and again after a configuration change.
	 */
	private void setupView()
	{
		setContentView(R.layout.online_provider_box);
	
		final EditText username = (EditText) findViewById(R.id.location_box_username);
		final EditText password = (EditText) findViewById(R.id.location_box_password);
		
		CheckBox maskPassword = (CheckBox) findViewById(R.id.location_box_mask_password);
		
		// The checkbox may be absent from the inflated layout, so its listener is only attached
		// when it is found.
		if (maskPassword != null)
		{
			maskPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Checked shows the password in plain text by removing the transformation;
					// unchecked masks it again.
					if(isChecked)
					{
						password.setTransformationMethod(null);
					}
					else
					{
						password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
				}
			});
		}
		
		final Button ok = (Button)findViewById(R.id.location_box_ok);
		final Button cancel = (Button)findViewById(R.id.location_box_cancel);
		
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				authenticateCredentials(username.getText().toString(), password.getText().toString());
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
	
	/**
	 * Runs only for changes the activity handles itself without being recreated; reloading the
	 * layout picks up resources for the new configuration.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	    setupView();
	}
	
	/**
	 * Each attempt builds a new task, because an AsyncTask can execute only once. It then shows
	 * the progress box, sets the completion callback, and starts the background check.
	 */
	protected void authenticateCredentials(final String username, final String password)
	{
		this.operationAsyncTaskInProgress = new RotationAwareOperationAsyncTask(this);
		this.operationAsyncTaskInProgress.getActivity().showDialog(DIALOG_AUTHENTICATE);

		operationAsyncTaskInProgress.setOnPostExecute(new OperationCompleteEvent()
		{
			@Override
			public void handle(OperationResult args)
			{
				operationAsyncTaskInProgress.getActivity().removeDialog(DIALOG_AUTHENTICATE);

				// Three outcomes follow. A successful run returning true shows a toast, sets
				// LOGIN_SUCCESS and finishes. A successful run returning false shows the
				// wrong-credentials alert. A thrown OperationLocationException shows the
				// connection alert, and any other exception shows the general one.
				if( args.isSuccessfull() )
				{
					if (authenticationResult)
					{
						showLoginSuccessfulToast();
						operationAsyncTaskInProgress.getActivity().setResult(LOGIN_SUCCESS);
						operationAsyncTaskInProgress.getActivity().finish();
					}
					else
					{
						logger.info("Authentication failed");
						operationAsyncTaskInProgress.getActivity().showDialog(DIALOG_AUTHENTICATION_FAILED);
					}
				}
				else
				{
					logger.log(Level.SEVERE,"Failed to login", args.getException());
					
					if (args.getException() instanceof OperationLocationException)
					{
						operationAsyncTaskInProgress.getActivity().showDialog(DIALOG_COULD_NOT_CONNECT);
					}
					else
					{
						operationAsyncTaskInProgress.getActivity().showDialog(DIALOG_GENERAL_FAIL);						
					}
				}
			}
		});
		operationAsyncTaskInProgress.execute(new ActionOperation(new Action()
		{
			@Override
			public void execute() throws Exception
			{
				// Runs on the background thread and passes null for the last three arguments; an
				// exception here becomes a failed OperationResult.
				authenticationResult = operationLocationManager.getLocation(OperationLocationType.BoxNet).authenticateCredentials(username, password, null, null, null);
			}
		}, this));
	}
}
