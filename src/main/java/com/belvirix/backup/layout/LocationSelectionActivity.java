package com.belvirix.backup.layout;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.belvirix.android.ktcloud.KTCloudClient;
import com.belvirix.android.online.OnlineContract;
import com.belvirix.backup.R;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.IOperationLocationManager;
import com.belvirix.backup.location.OperationLocationCompleteBase;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.location.dropbox.OperationLocationDropbox;
import com.belvirix.backup.location.ktcloud.KTCloudAuthAsyncTask;
import com.belvirix.backup.location.ktcloud.OperationLocationKTCloud;
import com.belvirix.backup.locations.BackupLocationSelection;
import com.belvirix.backup.locations.ILocation;
import com.belvirix.backup.locations.LocationResourceHelper;
import com.belvirix.backup.locations.RestoreLocationSelection;
import com.belvirix.backup.locations.ScheduledBackupLocationSelection;
import com.belvirix.backup.settings.online.GoogleDriveAuthReceiver;
import com.belvirix.backup.ui.AlertDialogHelper;
import com.belvirix.diagnostics.DisplayUnexpectedError;
import com.belvirix.online.googledrive.GoogleDriveLocation;
import com.belvirix.operationcontext.IOperationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lists the locations of the location manager for the operation chosen on the home screen (backup,
 * restore or scheduled backup). A chosen location that still needs an account is sent to its
 * set-up screen, or, without one, signed in here (KT Cloud, Google Drive, Dropbox); otherwise it
 * becomes the location of the operation and the operation's next screen is shown.
 */
public class LocationSelectionActivity extends SpriteActivity {
	private static Logger logger = Logger.getLogger(LocationSelectionActivity.class.getName());
	private static final int DIALOG_SIGN_IN_FAILED = 1;
	private static final int REQUEST_GOOGLE_DRIVE_AUTH = 1;

	@Inject private IOperationContext operationContext;
	@Inject private IOperationLocationManager locationManager;
	@Inject private LocationResourceHelper locationHelper;

	private ILocation selection;
	private OperationLocationDropbox dropboxSignIn;
	private IOperationLocation driveSignIn;
	/** Once the online provider has set the Google account and its token, it notifies the account's URI. */
	private final ContentObserver driveAccountObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if (driveSignIn != null && driveSignIn.isConfigured()) {
				begin(driveSignIn);
			}
		}
	};
	private final GoogleDriveAuthReceiver driveAuthReceiver = new GoogleDriveAuthReceiver(this, REQUEST_GOOGLE_DRIVE_AUTH);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!guiceNotLoaded) {
			setupView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(driveAuthReceiver, new IntentFilter("com.belvirix.backup.online.intent.action.AUTHENTICATION_REQUIRED_ACTION"));
		getContentResolver().registerContentObserver(OnlineContract.Account.buildAccountUri(GoogleDriveLocation.LOCATION_TAG),
				false, driveAccountObserver);

		// Back from Dropbox's sign-in: the session is completed and the location is chosen.
		if (dropboxSignIn != null) {
			OperationLocationDropbox dropbox = dropboxSignIn;
			dropboxSignIn = null;
			try {
				if (dropbox.authenticateCredentials(null, null, null, null, null)) {
					choose(dropbox);
				}
			} catch (OperationLocationException e) {
				logger.log(Level.SEVERE, "Dropbox sign-in failed", e);
				showDialog(DIALOG_SIGN_IN_FAILED);
			}
		}
	}

	@Override
	protected void onPause() {
		unregisterReceiver(driveAuthReceiver);
		getContentResolver().unregisterContentObserver(driveAccountObserver);
		if (isFinishing()) {
			// A notice already on its way finds no pending sign-in: the list that was left opens nothing.
			driveSignIn = null;
		}
		super.onPause();
	}

	/** The Google account's sign-in screen is done: choosing Google Drive goes on. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_GOOGLE_DRIVE_AUTH && resultCode == RESULT_OK) {
			choose(locationManager.getLocation(OperationLocationType.GoogleDrive));
		}
	}

	private void setupView() {
		selection = getSelection();

		setContentView(R.layout.location_selection);
		((TextView) findViewById(R.id.location_selection_title)).setText(selection.getTitle(this));
		((TextView) findViewById(R.id.location_selection_subtitle)).setText(selection.getSubtitle(this));

		final List<IOperationLocation> locations = new ArrayList<IOperationLocation>();
		for (IOperationLocation location : locationManager) {
			locations.add(location);
		}

		ListView list = (ListView) findViewById(R.id.location_selection_list);
		list.setAdapter(new LocationAdapter(locations));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choose(locations.get(position));
			}
		});
	}

	private ILocation getSelection() {
		switch (operationContext.getCurrentOperationType()) {
			case Restore:
				return new RestoreLocationSelection();
			case ScheduledBackup:
				return new ScheduledBackupLocationSelection();
			default:
				return new BackupLocationSelection();
		}
	}

	private void choose(IOperationLocation location) {
		Class<?> configurationActivity = locationHelper.getLocationConfigurationActivity(location.getType());
		if (!location.isConfigured() && configurationActivity != null) {
			startActivity(new Intent(this, configurationActivity));
			return;
		}
		if (!location.isAvailable(this)) {
			AlertDialogHelper.createAlert(this, locationHelper.getLocationTitle(location.getType()),
					getString(R.string.location_not_available)).show();
			return;
		}
		if (!location.isConfigured() && signIn(location)) {
			return;
		}
		begin(location);
	}

	private void begin(IOperationLocation location) {
		driveSignIn = null;
		try {
			operationContext.locationChoosen(location, new OperationLocationCompleteBase() {
				@Override
				public void complete() {
					selection.showFiles(LocationSelectionActivity.this);
				}

				@Override
				public void failed(Throwable throwable) {
					logger.log(Level.SEVERE, "Location could not be chosen", throwable);
					DisplayUnexpectedError.show(LocationSelectionActivity.this, false);
				}
			});
		} catch (OperationLocationException e) {
			logger.log(Level.SEVERE, "Location could not be chosen", e);
			DisplayUnexpectedError.show(this, false);
		}
	}

	/**
	 * Starts the sign-in of an online location that has no configuration activity; false when the
	 * location has none.
	 */
	private boolean signIn(final IOperationLocation location) {
		switch (location.getType()) {
			case KTCloud:
				new KTCloudSignIn((OperationLocationKTCloud) location).execute(false);
				return true;
			case Dropbox:
				dropboxSignIn = (OperationLocationDropbox) location;
				dropboxSignIn.getClient().getSession().startAuthentication(this);
				return true;
			case GoogleDrive:
				// The device's Google account; its token comes through GoogleDriveAuthReceiver when
				// the user has to allow access first. Once the online provider has set the account and
				// its token, it notifies the account's URI and driveAccountObserver chooses the location.
				Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
				driveSignIn = location;
				try {
					if (accounts.length == 0 || !location.authenticateCredentials(accounts[0].name, accounts[0].type, null, null, null)) {
						driveSignIn = null;
						showDialog(DIALOG_SIGN_IN_FAILED);
					}
				} catch (OperationLocationException e) {
					logger.log(Level.SEVERE, "Google Drive sign-in failed", e);
					driveSignIn = null;
					showDialog(DIALOG_SIGN_IN_FAILED);
				}
				return true;
			default:
				return false;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != DIALOG_SIGN_IN_FAILED) {
			return super.onCreateDialog(id);
		}
		return new AlertDialog.Builder(this)
				.setTitle(R.string.location_account_checking_credentials_failed_title)
				.setMessage(R.string.location_account_checking_credentials_failed_message_general)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	/** KT Cloud sign-in: once the account is accepted, the location's file list is shown. */
	private class KTCloudSignIn extends KTCloudAuthAsyncTask {
		KTCloudSignIn(OperationLocationKTCloud location) {
			super(LocationSelectionActivity.this, new KTCloudClient(OperationLocationKTCloud.KT_CLOUD_API_KEY,
					OperationLocationKTCloud.KT_CLOUD_API_SECRET), DIALOG_SIGN_IN_FAILED, location);
		}

		private KTCloudSignIn(KTCloudSignIn previous) {
			super(previous.activity, previous.client, DIALOG_SIGN_IN_FAILED, previous.locationKTCloud);
		}

		@Override
		public void showLoginSuccess() {
			begin(locationKTCloud);
		}

		@Override
		public KTCloudAuthAsyncTask createAsyncTask() {
			return new KTCloudSignIn(this);
		}
	}

	/**
	 * One location_list_row per location: icon, title and status line; a location without status
	 * shows its title alone.
	 */
	private class LocationAdapter extends ArrayAdapter<IOperationLocation> {
		LocationAdapter(List<IOperationLocation> locations) {
			super(LocationSelectionActivity.this, R.layout.location_list_row, locations);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.location_list_row, parent, false);
			IOperationLocation location = getItem(position);

			String title = locationHelper.getLocationTitle(location.getType());
			String subtitle = locationHelper.getLocationSubtitle(getContext(), location.getType());
			boolean titleOnly = subtitle.length() == 0;

			((ImageView) row.findViewById(R.id.location_icon)).setImageResource(locationHelper.getLocationIcon(location.getType()));
			((TextView) row.findViewById(R.id.location_title)).setText(title);
			((TextView) row.findViewById(R.id.location_subtitle)).setText(subtitle);
			((TextView) row.findViewById(R.id.location_title_only)).setText(title);
			row.findViewById(R.id.location_title).setVisibility(titleOnly ? View.GONE : View.VISIBLE);
			row.findViewById(R.id.location_subtitle).setVisibility(titleOnly ? View.GONE : View.VISIBLE);
			row.findViewById(R.id.location_title_only).setVisibility(titleOnly ? View.VISIBLE : View.GONE);

			return row;
		}
	}
}
