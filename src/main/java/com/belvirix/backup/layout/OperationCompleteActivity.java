/*
 * Shows the outcome of a backup or restore and, for a successful backup that is being uploaded,
 * follows the upload as it runs. onCreate reads the result flag and code from the launching intent
 * or from saved state. It picks a backup or restore presenter in loadOperationCompleteInterface
 * and fills the title, subtitle and details views from it. Upload progress reaches the screen by
 * two routes that share the uploadState object: a content observer that queries bytes and status
 * on each change, and a receiver for the upload-complete broadcast that stops the observer and
 * shows the final status. Both are registered in onCreate and released in onDestroy.
 */
package com.belvirix.backup.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.diagnostics.XmlProblemReport;
import com.belvirix.android.uploadmanager.UploadsContract;
import com.belvirix.backup.R;
import com.belvirix.backup.licensing.ILicenseManager;
import com.belvirix.backup.operation.complete.IOperationComplete;
import com.belvirix.backup.operation.complete.OperationBackupComplete;
import com.belvirix.backup.operation.complete.OperationRestoreComplete;
import com.belvirix.backup.profile.Profile;
import com.belvirix.backup.ui.ScreenManager;
import com.belvirix.diagnostics.DisplayUnexpectedError;
import com.belvirix.operationcontext.IOperationContext;
import com.belvirix.operationcontext.OperationType;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Generates a view displaying the results of a backup or restore operations.
 * 
 * On small screens a condensed view is shown; otherwise the full view is shown,
 * including the upload progress of uploaded backups.
 * 
 */
public class OperationCompleteActivity extends SpriteActivity {

    private static Logger logger = Logger.getLogger(OperationCompleteActivity.class.getName());

    /**
     * Bundle keys used by onSaveInstanceState; onCreate reads them back, falling back to the
     * launching intent's extras when a key is absent.
     */
    private static final String STATE_KEY_RESULT = 
            "com.belvirix.backup.layout.OperationCompleteActivity.result";
    private static final String STATE_KEY_RESULT_CODE = 
            "com.belvirix.backup.layout.OperationCompleteActivity.result_code";
    private static final String STATE_KEY_IS_UPLOAD = 
            "com.belvirix.backup.layout.OperationCompleteActivity.is_upload";
    private static final String STATE_KEY_UPLOAD = 
            "com.belvirix.backup.layout.OperationCompleteActivity.upload";
    private static final String STATE_KEY_RATE_DIALOG_DISMISSED =
            "com.belvirix.backup.layout.OperationCompleteActivity.rate_dialog_dismissed";

    /**
     * Dialog id that onCreateDialog turns into the rate prompt.
     */
    private static final int DIALOG_RATE_BACKUP = 1;
	/**
	 * SharedPreferences key read with a default of true; the dialog's checkbox stores the inverse
	 * of its checked state here.
	 */
	private static final String PREF_RATE_BACKUP = "rate_backup";
    private static AlertDialog rateDialog;
    /**
     * Static, so the flag is shared by every instance of this activity; either dialog button sets
     * it, and it is saved with the instance state.
     */
    private static boolean rateDialogDismissed = false;

    @Inject Profile profile;

	/**
	 * Chosen by operation type in loadOperationCompleteInterface; supplies the title, subtitle,
	 * heading and details texts.
	 */
	private IOperationComplete operationComplete;	
	
	@Inject private IOperationContext operationContext;
	
	@Inject
	private ILicenseManager licenseManager;
	
	private boolean result;
	private int resultCode;
    private boolean isUpload;
    /**
     * Shared by the observer's query task, the completion receiver and readUploadStatus; the
     * upload views are drawn from its current, max and lastStatus values.
     */
    private UploadState uploadState;
	
	private TextView resultTitle;
 	private TextView resultSubtitle;
	private TextView resultDetailsTitle;
	
    private ProgressBar uploadProgressBar;
    private TextView uploadProgressText;

    /**
     * Set only for a successful backup with an upload on the full layout; readUploadStatus also
     * treats a non-null value as proof that the upload views are wired up.
     */
    private UploadManagerContentObserver observer;
    private UploadReceiver uploadReceiver;

    /**
     * Parcelable snapshot of one upload: its URI, the last status read from the provider, the
     * bytes sent so far and the total bytes.
     */
    private static class UploadState implements Parcelable {
		public long max;
		public int lastStatus;
		public Uri uri;
		public long current;

		public UploadState(Parcel in)
		{
			// Fields must be read in exactly the order writeToParcel writes them (uri, status,
			// current, max); changing one side without the other corrupts restored state.
			uri = in.readParcelable(Uri.class.getClassLoader());
			lastStatus = in.readInt();
			current = in.readLong();
			max = in.readLong();
		}

		public UploadState() {}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeParcelable(uri, flags);
			dest.writeInt(lastStatus);
			dest.writeLong(current);
			dest.writeLong(max);
		}

		public static final Parcelable.Creator<UploadState> CREATOR =
				new Parcelable.Creator<UploadState>() {
		    public UploadState createFromParcel(Parcel in) {
		        return new UploadState(in);
		    }
		
		    public UploadState[] newArray(int size) {
		        return new UploadState[size];
		    }
		};
    }

    /**
     * The Handler is created on the thread that builds the observer, which is the UI thread in
     * onCreate, so onChange runs there; each change starts a fresh query task until stop() is
     * called.
     */
    private class UploadManagerContentObserver extends ContentObserver {
		private final Uri uploadUri;
		private boolean stopped;

		public UploadManagerContentObserver(Uri uploadUri) {
		    super(new Handler());
		    this.uploadUri = uploadUri;
		    stopped = false;
		}

		@Override public void onChange(boolean selfChange) {
		    if (!stopped) {
		        new UpdateProgressAsyncTask().execute(new Uri[] { uploadUri });
		    }
		}
        
		public void stop() {
		    stopped = true;
		}
    }

    /**
     * Reads the upload row off the UI thread and hands back {bytes_uploaded, status}, or null when
     * the row is missing.
     */
    private class UpdateProgressAsyncTask extends AsyncTask<Uri,Void,Long[]> {

		@Override
		protected Long[] doInBackground(final Uri... params) {
		    Cursor c = null;
		    try {
		        // Column order matters: index 0 is the byte count and index 1 the status, as read
		        // below.
		        c = getContentResolver().query(params[0], new String[] { "bytes_uploaded", "status" }, null, null, null);
		        if(c != null && c.moveToFirst()) {
		            return new Long[] { c.getLong(0), c.getLong(1) };
		        }
		        return null;
		    }
		    finally {
		        CursorUtils.safeClose(c);
		    }
		}

		@Override
		protected void onPostExecute(final Long[] progress) {
		    super.onPostExecute(progress);
		    if(progress == null) {
		        return;
		    }
		    logger.finest("Updating progress state from content observer");
		    uploadState.current = progress[0];
		    final int newState = progress[1].intValue();
		    if(newState != uploadState.lastStatus) {
		        uploadState.lastStatus = newState;
		        updateUploadingViews();
		    }
		    if(uploadProgressBar.getVisibility() == View.VISIBLE) {
		        uploadProgressText.setText(getString(R.string.uploading_progress_format,
		                Formatter.formatFileSize(OperationCompleteActivity.this, uploadState.current),
		                Formatter.formatFileSize(OperationCompleteActivity.this, uploadState.max)));
		        // Example: 5,242,880 bytes uploaded becomes 5120 progress units, matching the
		        // kilobyte max set in onUploadInProgress.
		        uploadProgressBar.setProgress(toProgressUnits(uploadState.current));
            }
		}
    }

    /**
     * Reacts to the upload-complete broadcast, which is not limited to this screen's upload, so
     * each event is matched by id first.
     */
    private class UploadReceiver extends BroadcastReceiver {

        private final Uri uploadUri;

		public UploadReceiver(final Uri uri) {
			uploadUri = uri;
		}

		@Override
		public void onReceive(final Context context, final Intent intent)
		{
		    logger.finest("Updating progress state from upload complete receiver");
			if(intent.getAction().equals("com.belvirix.intent.action.UPLOAD_COMPLETE")) {
				// The broadcast carries only a numeric id, so the row URI is rebuilt from it and
				// compared with the URI this screen is watching.
				final long id = intent.getExtras().getLong("extra_upload_id");
				final Uri uri = UploadsContract.Upload.buildUploadUri(id);
				if(uploadUri.equals(uri)) {
                    final AsyncQueryHandler handler = new AsyncQueryHandler(context.getContentResolver()) {

						@Override
						protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor)
						{
							// Stopping the observer first means later change events start no more
							// progress queries that could switch the views back to the progress
							// state.
							observer.stop();
							if(cursor != null && cursor.moveToFirst()) {
								final int status = cursor.getInt(0);
								uploadState.lastStatus = status;
								onUploadCompleteOrPaused(status);
                            }
							CursorUtils.safeClose(cursor);
						} };
                    // The token and cookie are not used by the callback; only the status column is
                    // requested, so it is read at index 0.
                    handler.startQuery(-1, null, uri, new String[] { "status" }, null, null, null);
                }
            }
        }
    }

    /**
     * Builds the result screen.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Without dependency injection the screen cannot be built.
		if(guiceNotLoaded) {
			return;
		}
		
		try {

			setContentView(R.layout.operation_complete);
			
			// The launching intent is expected to carry the "Result" flag and the "ResultCode"
			// int.
			Bundle bundle = getIntent().getExtras();

            // On recreation, saved values win. isUpload falls back to whether the current image
            // has an upload URI.
            if(savedInstanceState != null) {
				result = savedInstanceState.getBoolean(STATE_KEY_RESULT,
							bundle.getBoolean("Result"));
				resultCode = savedInstanceState.getInt(STATE_KEY_RESULT_CODE,
							bundle.getInt("ResultCode"));
	            isUpload = savedInstanceState.getBoolean(STATE_KEY_IS_UPLOAD,
                        operationContext.getCurrentImageFileInfo().getUploadUri() != null);
                uploadState = savedInstanceState.getParcelable(STATE_KEY_UPLOAD);
                rateDialogDismissed = savedInstanceState.getBoolean(STATE_KEY_RATE_DIALOG_DISMISSED,
                        false);
            } else {

                // First launch: the URI and total size come from the current image file; current
                // and lastStatus start at 0 until the provider is queried.
                isUpload = operationContext.getCurrentImageFileInfo().getUploadUri() != null;
				result = bundle.getBoolean("Result");
				resultCode = bundle.getInt("ResultCode");
                uploadState = new UploadState();
                uploadState.uri = operationContext.getCurrentImageFileInfo().getUploadUri();
                uploadState.max = operationContext.getCurrentImageFileInfo().getSize();
            }

            if(isUpload) {
                // The query is asynchronous, so lastStatus may still hold its earlier value when
                // the views are first built; the query result refreshes them later.
                readUploadStatus();
            }

			// Must run before the views are filled, since operationComplete is used throughout the
			// layout code below.
			loadOperationCompleteInterface(result, isUpload);

			resultTitle = (TextView) findViewById(R.id.operation_complete_title);
	    	Button emailBugReport = (Button)findViewById(R.id.operation_complete_email_support);
            uploadProgressBar = (ProgressBar)findViewById(R.id.upload_progress);
            // Both progress views start hidden; only onUploadInProgress makes them visible.
            uploadProgressBar.setVisibility(View.GONE);
            uploadProgressText = (TextView)findViewById(R.id.upload_progress_text);
            uploadProgressText.setVisibility(View.GONE);

			ScreenManager screenManager = new ScreenManager();
			
			int screenSize = screenManager.getScreenSize(this);
			
			// The LDPI_SCREEN size gets the condensed layout.
			if(screenSize != ScreenManager.LDPI_SCREEN) {

	    		resultSubtitle  = (TextView) findViewById(R.id.operation_complete_subtitle);
	    		resultDetailsTitle = (TextView) findViewById(R.id.operation_complete_details_heading);
	    		TextView resultDetailsMessage = (TextView) findViewById(R.id.operation_complete_details);

				resultTitle.setText(operationComplete.getTitle());
				resultSubtitle.setText(operationComplete.getSubtitle());
                resultDetailsTitle.setText(operationComplete.getDetailsHeading());

                if(result) {
					// On success the support button is hidden.
					emailBugReport.setVisibility(View.GONE);

					// A restore shows its details text; a backup hides it and may instead show
					// upload status.
					if(operationContext.getCurrentOperationType() == OperationType.Restore) {
						resultDetailsMessage.setText(operationComplete.getDetails(operationContext, resultCode));
					} else {
						resultDetailsMessage.setVisibility(View.GONE);
                        if(isUpload) {
                            // Registered with descendant notifications on, so changes to the
                            // upload URI or rows beneath it trigger onChange.
                            observer = new UploadManagerContentObserver(operationContext.getCurrentImageFileInfo().getUploadUri());
                            getContentResolver().registerContentObserver(operationContext.getCurrentImageFileInfo().getUploadUri(), true, observer);
                            uploadReceiver = new UploadReceiver(operationContext.getCurrentImageFileInfo().getUploadUri());
                            final IntentFilter uploadFilter = new IntentFilter("com.belvirix.intent.action.UPLOAD_COMPLETE");
                            registerReceiver(uploadReceiver, uploadFilter);
                            updateUploadingViews();
                        }
					}
				} else {
					// On failure, a non-empty details text is shown and the support button hidden;
					// with no details the button stays, so the user can still send a report.
					final String detailsMessage = operationComplete.getDetails(operationContext, this.resultCode);
					if(TextUtils.isEmpty(detailsMessage)) {
						resultDetailsMessage.setVisibility(View.GONE);
					} else {
						resultDetailsMessage.setText(detailsMessage);
						emailBugReport.setVisibility(View.GONE);
					}
				}
			} else {

	    		// Condensed layout: there is no subtitle or heading, so on failure the details
	    		// text also becomes the title.
	    		TextView resultDetailsMessage =
							(TextView) this.findViewById(R.id.operation_complete_details);

				if(this.result) {
					resultTitle.setText(operationComplete.getTitle());
					resultDetailsMessage.setText(operationComplete.getDetails(operationContext, this.resultCode));
					emailBugReport.setVisibility(View.GONE);
				} else {
					final String detailsMessage  = operationComplete.getDetails(operationContext, this.resultCode);
					if(TextUtils.isEmpty(detailsMessage)) {
						resultDetailsMessage.setVisibility(View.GONE);
					} else {
						resultTitle.setText(detailsMessage);
						resultDetailsMessage.setText(detailsMessage);
						emailBugReport.setVisibility(View.GONE);
					}
				}
			}
			
	    	// Sends a problem report holding the last operation's exception and operation type,
	    	// then clears the stored report; an IOException is only logged.
	    	emailBugReport.setOnClickListener(new View.OnClickListener() {
	    	     public void onClick(View v) {
	    	    	 try {
                         final XmlProblemReport report = new XmlProblemReport(OperationCompleteActivity.this);
                         report
                            .withStackTrace(operationContext.getLastOperationResult().getException())
                            .withOperation(operationContext.getCurrentOperationType().toString())
                            .generateAndSend(getString(R.string.operation_complete_fail_details_send_email_fail_title));
                         XmlProblemReport.clearProblemReport(OperationCompleteActivity.this);
                     } catch (IOException e) {
	    	    		 logger.log(Level.SEVERE, "Failed to send problem report", e);
	    	    	 }
	    	     }
				});


			// Returns to SpriteBackup; FLAG_ACTIVITY_CLEAR_TOP removes the activities above an
			// existing instance of it, including this screen.
			Button startAgain = (Button)findViewById(R.id.operation_complete_continue);
	    	startAgain.setOnClickListener(new View.OnClickListener() {
	    	     public void onClick(View v) {
			        try {
                        OperationCompleteActivity.this
                           .startActivity(
                             new Intent(OperationCompleteActivity.this.getApplicationContext(), SpriteBackup.class)
                                 .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                    catch(Exception exception) {
                        logger.log(Level.SEVERE, "onClick() exception:", exception);
                    }
                 }
			});
		} catch (Exception ex) {
			// Any failure while building the screen is logged and replaced with the generic error
			// display.
			logger.log(Level.SEVERE, "Error generation screen", ex);
			DisplayUnexpectedError.show(this, false);
		}
	}

    /**
     * Completed and paused statuses share one view state with a status message; every other status
     * is treated as still uploading.
     */
    private void updateUploadingViews() {
        logger.finest("Updating Uploading views based on lastStatus=" + UploadsContract.statusToString(uploadState.lastStatus));
        if(UploadsContract.isStatusCompleted(uploadState.lastStatus) 
            || UploadsContract.isStatusUploadPaused(uploadState.lastStatus)) {
            logger.finest("Showing paused or complete views");
            onUploadCompleteOrPaused(uploadState.lastStatus);
        } else {
            logger.finest("Showing progress views");
            onUploadInProgress();
        }
    }

    /**
     * Refreshes lastStatus from the upload provider and updates the upload views when they are shown.
     */
    private void readUploadStatus() {
        // The callback is delivered on the UI thread, so it cannot run before onCreate returns and
        // the observer has been set.
        final AsyncQueryHandler handler = new AsyncQueryHandler(getContentResolver()) {

            @Override
			protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor)
			{
				if(cursor != null && cursor.moveToFirst()) {
					uploadState.lastStatus = cursor.getInt(0);
					logger.finest("Updated lastStatus=" + UploadsContract.statusToString(uploadState.lastStatus));
					// Without an observer the upload views were never set up, for example on the
					// condensed layout, so only lastStatus is updated.
					if(observer != null) {
						updateUploadingViews();
					}
				}
				CursorUtils.safeClose(cursor);
			}
        };

        handler.startQuery(-1, null, uploadState.uri, new String[] { "status" }, null, null, null);
    }

    /**
     * Saves the screen state so it can be restored.
     * @param outState
     */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Saves the result flag, upload flag, dialog flag and upload snapshot so a recreated
        // screen shows the same state.
        outState.putBoolean(STATE_KEY_RESULT, result);
        outState.putBoolean(STATE_KEY_IS_UPLOAD, isUpload);
        outState.putBoolean(STATE_KEY_RATE_DIALOG_DISMISSED, rateDialogDismissed);
        outState.putParcelable(STATE_KEY_UPLOAD, uploadState);
	}

    @Override
    protected Dialog onCreateDialog(int id) {

        LayoutInflater inflater = getLayoutInflater();
        Dialog dialog = null;
        switch (id) {
        case DIALOG_RATE_BACKUP:

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            View layout = inflater.inflate(R.layout.dialog_rate_backup, null);

            CheckBox dontShowAgain = (CheckBox) layout
                    .findViewById(R.id.do_not_show_again);
            dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    // Checking "don't show again" stores false, and unchecking restores true.
                    setShowRateBackupDialog(!isChecked);
                }
            });

            builder.setView(layout);
            // Any operation type other than Backup gets the restore title.
            if (operationContext.getCurrentOperationType() == OperationType.Backup) {
                builder.setTitle(getString(R.string.dialog_rate_backup_title_backup));
            } else {
                builder.setTitle(getString(R.string.dialog_rate_backup_title_restore));
            }
            builder.setPositiveButton(getString(R.string.dialog_rate_backup_rate_now),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            rateDialogDismissed = true;

                            // Opens this package's store page; when no app handles the market
                            // scheme, the ActivityNotFoundException is only logged.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri
                                    .parse("market://details?id="
                                            + OperationCompleteActivity.this
                                                    .getPackageName()));
                            try {
                                startActivity(i);
                            } catch (ActivityNotFoundException ex) {
                                logger.log(Level.SEVERE, "Error during rate launch", ex);
                            }
                        }
                    });
            builder.setNegativeButton(getString(R.string.dialog_rate_backup_no_thanks),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            rateDialogDismissed = true;
                        }
                    });
            // Kept in a static field as well as returned to the framework.
            rateDialog = builder.create();
            return rateDialog;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * commit writes the preference synchronously before returning.
     */
    private void setShowRateBackupDialog(boolean b) {

        SharedPreferences prefs = this.getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_RATE_BACKUP, b);
        editor.commit();

    }

    /**
     * Check if the user should be prompted to rate the app in the market.
     * Never prompts when running under uid 1001.
     * 
     * @return true if the user should be prompted.
     */
    protected boolean showRateBackupDialog() {
        // Otherwise the stored preference decides, defaulting to true until the checkbox has
        // stored false.
        if (android.os.Process.myUid() != android.os.Process.PHONE_UID) {
            SharedPreferences prefs = this.getSharedPreferences(
                    getPackageName(), Context.MODE_PRIVATE);
            return prefs.getBoolean(PREF_RATE_BACKUP, true);
        } else {
            return false;
        }
    }

    /**
     * Loads the operation complete view based on the operation that was
     * performed.
     * 
     * @param success The operation was a success.
     */
	private void loadOperationCompleteInterface(final boolean success, final boolean isUpload) {
		
		// Any type other than Backup gets the restore presenter; only the backup presenter
		// receives the upload flag.
		OperationType operationType = operationContext.getCurrentOperationType();
		if(operationType == OperationType.Backup) {
			operationComplete = new OperationBackupComplete(this, success, isUpload);
		} else {
			operationComplete = new OperationRestoreComplete(this, success);
		}
	}
	
	/**
	 * Override so when the back button is pressed it does nothing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Consuming the back key leaves the continue button as the way off this screen.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

    /**
     * Unregisters only what onCreate registered; both fields stay null when no upload tracking was
     * set up.
     */
    @Override protected void onDestroy() {
        if(observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        if(uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
        super.onDestroy();
    }

    /**
     * Hides the progress views and puts a status message in the subtitle. Success also reveals the
     * details heading; a paused upload gets a message for its specific wait reason; any other
     * status is shown as a failure.
     */
    private void onUploadCompleteOrPaused(final int status) {
        uploadProgressBar.setVisibility(View.GONE);
        uploadProgressText.setVisibility(View.GONE);
        final int resId;
        if(UploadsContract.isStatusSuccess(status)) {
            resId = R.string.upload_notification_backup_complete_title;
            resultDetailsTitle.setVisibility(View.VISIBLE);
        }
        else if(UploadsContract.isStatusUploadPaused(status)) {
            switch(status) {
                case UploadsContract.STATUS_WAITING_FOR_NETWORK:
                    resId = R.string.upload_waiting_for_network;
                    break;
                case UploadsContract.STATUS_QUEUED_FOR_WIFI:
                    resId = R.string.upload_waiting_for_wifi;
                    break;
                default:
                    resId = R.string.upload_paused;
                    break;
            }
        }
        else {
            resId = R.string.upload_notification_backup_fail_title;
        }
        resultSubtitle.setText(resId);
        resultSubtitle.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the subtitle and heading and shows the bar with its max in kilobytes and progress
     * reset to 0; the observer's query task then fills in the real count.
     */
    private void onUploadInProgress() {
        resultSubtitle.setVisibility(View.GONE);
        final String progressText = getString(R.string.uploading_progress_format,
                                        Formatter.formatFileSize(this, uploadState.current),
                                        Formatter.formatFileSize(this, uploadState.max));
        uploadProgressText.setText(progressText);
        uploadProgressBar.setVisibility(View.VISIBLE);
        uploadProgressText.setVisibility(View.VISIBLE);
        uploadProgressBar.setMax(toProgressUnits(uploadState.max));
        uploadProgressBar.setProgress(0);
        resultDetailsTitle.setVisibility(View.GONE);
    }

    /**
     * Converts a byte count to kilobytes so large sizes fit the progress bar's int range.
     */
    private static int toProgressUnits(final long bytes) {
        // Integer division truncates, so 3,000,000 bytes gives 2929. The int cast stays in range
        // up to about 2 TiB of bytes.
        return (int)(bytes / 1024);
    }
}
