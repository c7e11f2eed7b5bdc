/*
 * Runs one backup or restore on a progress screen and reports how it ended. On resume it loads
 * Guice through a loader activity if needed, then postGuiceLoad picks the location and operation
 * type from the intent: remote, scheduled or interactive. When the location needs a network, it
 * first waits for a connection. Next it initialises the location, builds or joins the index build,
 * and starts the operation. Progress events fill a category list and an overall bar. The complete
 * event routes to operationSuccess or operationFailure, which audit the run and either open the
 * completion screen or finish with a result code. Static fields keep a progress snapshot across
 * activity instances.
 */
package com.belvirix.backup.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.belvirix.android.intents.SpriteBackupIntent;
import com.belvirix.android.network.NetworkConnectionHelper;
import com.belvirix.android.network.NetworkConnectionResult;
import com.belvirix.backup.R;
import com.belvirix.backup.audit.IOperationAuditManager;
import com.belvirix.backup.categories.CategoryStringFactory;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationProgressEvent;
import com.belvirix.backup.engine.OperationProgressEventArgs;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.engine.OperationResult.Status;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.CategoryIndexItem;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.intents.BackupIntentReader;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.IOperationLocationManager;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.OperationLocationCompleteBase;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.location.filesystem.OperationLocationFilesystem;
import com.belvirix.backup.locations.LocationResourceHelper;
import com.belvirix.backup.progress.IOperationProgress;
import com.belvirix.backup.progress.OperationProgressFactory;
import com.belvirix.backup.progress.ProgressCategoryItem;
import com.belvirix.backup.progress.RecentBackupHistory;
import com.belvirix.backup.scheduling.IScheduleManager;
import com.belvirix.backup.settings.PurgeManager;
import com.belvirix.backup.ui.ScreenManager;
import com.belvirix.collections.Maps;
import com.belvirix.diagnostics.DisplayUnexpectedError;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;
import com.belvirix.operationcontext.OperationType;
import com.belvirix.time.MethodTimer;
import com.belvirix.util.Action;
import com.belvirix.util.ActionUnaryThrows;
import com.belvirix.util.Actions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Screen flow: onResume, then postGuiceLoad, then networkCheckAvailability (only when nothing is
 * running), then continuePostGuiceLoad, then initialise, then IndexComplete, then beginOperation.
 * A resumed running operation skips straight from postGuiceLoad to continuePostGuiceLoad.
 */
public class ProgressActivity extends SpriteActivity {
	private static Logger logger = Logger.getLogger(ProgressActivity.class.getName());

	/**
	 * Request code passed to startActivityForResult in onResume; onActivityResult only acts on
	 * this code.
	 */
	private static final int LOADER_REPLY = 1;
	/**
	 * Ids for managed dialogs, built in onCreateDialog and shown or removed with showDialog and
	 * removeDialog.
	 */
	private static final int DIALOG_LOAD_INDEX = 1;
	private static final int DIALOG_WAITING_FOR_CONNECTION = 2;

	/**
	 * Static so the snapshot outlives a destroyed and recreated activity in the same process.
	 * saveStatus writes these three fields and loadStatus reads them back.
	 */
	private static String savedDataCategories = null;
	private static int savedCurrentTotalProgress = 0;
	private static int savedCurrentMaxProgress = 0;

	// Result codes and reasons
	public static final int RESULT_CODE_FAIL_UNKNOWN = -1;
	/**
	 * Negative codes passed to setResult for scheduled and remote runs and stored as "ResultCode"
	 * in the completion bundle; operationFailure picks one by matching the exception text.
	 */
	public static final int RESULT_CODE_FAIL_OUT_OF_SPACE = -2;
	public static final int RESULT_CODE_FAIL_NETWORK_UNAVAILABLE = -3;
	public static final int RESULT_CODE_FAIL_INDEX_LOAD = -4;
	public static final int RESULT_CODE_FAIL_2GB_LIMIT_EXCEEDED = -5;
	public static final int RESULT_CODE_FAIL_CANNOT_ACCESS_SD_CARD = -6;

	/**
	 * The adapter wraps the dataCategories list itself, so clearing or adding items and then
	 * calling updateData is enough to redraw.
	 */
	private ProgressListAdapter progressListAdapter;
	private ArrayList<ProgressCategoryItem> dataCategories = null;
	/**
	 * Points at the same ProgressCategoryItem objects as dataCategories, so progress events change
	 * the list rows in place by category.
	 */
	private HashMap<Category, ProgressCategoryItem> dataCategoriesMap;

	/**
	 * Written to preferences as "operation_time" in onPause.
	 */
	private long startTime;
	private IOperationProgress operationProgress;
	/**
	 * A single callback instance, used both when joining an index build already running and when
	 * starting a new one.
	 */
	private IndexComplete indexComplete = new IndexComplete();
	private IOperationLocation operationLocation;

	/**
	 * Low-storage broadcasts are only listened for when the operation writes to the device
	 * filesystem.
	 */
	private IntentFilter deviceLowStorage = new IntentFilter(
			Intent.ACTION_DEVICE_STORAGE_LOW);
	/**
	 * Set to null when the location is not the device filesystem, so the later unregister steps
	 * skip it.
	 */
	private DeviceStorageLow deviceLowStorageReceiver = null;

	/**
	 * Set by isScheduledBackupComplete once the activity has been finished, so postGuiceLoad
	 * creates no progress object and does no further work.
	 */
	private boolean finishnow = false;

	/**
	 * Injected dependencies; onStop and onConfigurationChanged null-check some of them, because
	 * onActivityResult can set operationContext to null.
	 */
	@Inject
	private IOperationLocationManager locationManager;

	@Inject
	private IOperationContext operationContext;

	@Inject
	private IOperationAuditManager operationAuditManager;

	@Inject
	private LocationResourceHelper locationHelper;

	@Inject
	private IScheduleManager scheduleManager;

	@Inject
	private OperationProgressFactory operationFactory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MethodTimer methodTimer = new MethodTimer(
				"onCreate", logger);
		super.onCreate(savedInstanceState);
		methodTimer.takeSplit();

		// Keep the screen on and show the progress over the lock screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// Everything after the window flags runs only when the inherited guiceNotLoaded flag is
		// false.
		if (!guiceNotLoaded) {
			setContentView(R.layout.operation_progress);

			// The list and the map start empty; prepareProgressList fills them once an index
			// exists.
			dataCategories = new ArrayList<ProgressCategoryItem>();
			dataCategoriesMap = Maps.newHashMap();

			progressListAdapter = new ProgressListAdapter(this,
					R.layout.progress_list_row, dataCategories);

			methodTimer.takeSplit();
			// The audit session is opened and the screen size recorded on a background thread; the
			// follow-up action is a no-op.
			new AuditOperationTask(new ActionUnaryThrows<IOperationAuditManager>() {
				@Override
				public void execute(IOperationAuditManager mgr) {
					mgr.beginSession();
					mgr.screenSize(getWindowManager());
				}
			}, Actions.nop()).execute(operationAuditManager);

			// Created here but registered only when an operation starts or resumes on the device
			// filesystem.
			deviceLowStorageReceiver = new DeviceStorageLow();

			methodTimer.complete();
		}
	}

	/**
	 * Runs on each resume, either directly or after the loader activity replies. Location
	 * priority: a remote intent's own location, then the schedule manager's location type for
	 * scheduled runs, and otherwise the context's current location.
	 */
	private void postGuiceLoad() {
		// Check the mode the activity started
		if (BackupIntentReader.isRemote(getIntent()))
			operationLocation = locationManager.getLocation(BackupIntentReader.getLocation(getIntent()));
		else if (BackupIntentReader.isScheduled(getIntent()))
			operationLocation = locationManager.getLocation(scheduleManager.getOperationLocationType());
		else
			operationLocation = operationContext.getCurrentLocation();

		// Force operation progress to show operation
		if (BackupIntentReader.isScheduled(getIntent())) {
			// This may finish the activity and set finishnow, in which case operationProgress
			// stays unassigned for this instance.
			boolean scheduledBackupComplete = isScheduledBackupComplete();

			if (!scheduledBackupComplete && !finishnow) {
				// Operation is not already completed, lets get on with things
				operationProgress = operationFactory.createProgress(OperationType.ScheduledBackup);
			}
		} else if (BackupIntentReader.isRemote(getIntent())) {
			// A remote intent whose action is ACTION_BACKUP becomes RemoteBackup; any other action
			// becomes RemoteRestore.
			if (getIntent().getAction().equals(SpriteBackupIntent.ACTION_BACKUP))
				operationProgress = operationFactory.createProgress(OperationType.RemoteBackup);
			else
				operationProgress = operationFactory.createProgress(OperationType.RemoteRestore);
		} else
			operationProgress = operationFactory.createProgress(operationContext.getCurrentOperationType());

		if (!finishnow) {
			// The remote type is recorded in the context only when nothing is running, so a
			// resumed run keeps the type it already has.
			if (!operationContext.inProgress() && BackupIntentReader.isRemote(getIntent())) {
				if (getIntent().getAction().equals(SpriteBackupIntent.ACTION_BACKUP))
					operationContext.operationChoosen(OperationType.RemoteBackup);
				else
					operationContext.operationChoosen(OperationType.RemoteRestore);
			}
			// Comes from the "backup_file" extra, which is null when the intent lacks it.
			operationProgress.setFilename(getIntent().getStringExtra("backup_file"));

			updateHeader();

			// A running operation resumes directly; a new one must first pass the network check.
			if (operationContext.inProgress())
				continuePostGuiceLoad();
			else
				networkCheckAvailability();
		}
	}

	/**
	 * Returns true, after finishing the activity, when any history entry either has a display name
	 * equal to the scheduled name for the current minute or was modified less than 30 seconds ago.
	 * For example, an entry modified 12 seconds ago gives 12000 < 30000, so the run stops. Any
	 * exception is logged and treated as not complete, so the scheduled backup proceeds.
	 */
	private boolean isScheduledBackupComplete() {
		try {
			String filename = getScheduleFileName(getString(R.string.schedule_default_file_name));
			logger.info("New scheduled file name is " + filename);

			RecentBackupHistory recentBackupHistory = new RecentBackupHistory(this);
			List<ImageFileInfo> m_Backups = recentBackupHistory.getBackupHistory();

			if (m_Backups.size() > 0) {
				for (ImageFileInfo imageFileInfo : m_Backups) {
					logger.info("modified date: " + imageFileInfo.getModifiedDate());
					logger.info("getDisplayName: " + imageFileInfo.getDisplayName());

					// Backup with this name already exists?
					if (filename.equals(imageFileInfo.getDisplayName())) {
						logger.info("Method 1");
						finishnow = true;
						finish();
						return true;
					}

					// Finish if a backup was made within the last 30 seconds
					if (System.currentTimeMillis() - imageFileInfo.getModifiedDate() >= 30000)
					  continue;
					logger.info("Method 2");
					finishnow = true;
					finish();
					return true;
				}
			}
		} catch (Exception e) {
			logger.info("error checking schedule files: " + e.getMessage());
		}

		return false;
	}

	/**
	 * Builds "<base>-yy-MM-dd-hh-mma" using the default locale and a 12-hour clock with an AM/PM
	 * marker. Because the finest field is the minute, the name check in isScheduledBackupComplete
	 * only matches a backup started in the same minute.
	 */
	private String getScheduleFileName(String filename) {
		StringBuilder newFilename = new StringBuilder(filename);
		SimpleDateFormat dtdate = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());
		SimpleDateFormat dttime = new SimpleDateFormat("hh-mma", Locale.getDefault());

		newFilename.append("-");
		newFilename.append(dtdate.format(new Date()));
		newFilename.append("-");
		newFilename.append(dttime.format(new Date()));

		return newFilename.toString();
	}

	/**
	 * On LDPI screens the header images are left alone and only the subtitle is set. The
	 * destination icon comes from the operationLocation field, and operationProgress must already
	 * be assigned.
	 */
	private void updateHeader() {
		// Get the screen size
		ScreenManager screen = new ScreenManager();
		if (screen.getScreenSize(this) != ScreenManager.LDPI_SCREEN)
		{
			// Select our images
			ImageView direction = (ImageView) findViewById(R.id.progress_direction);
			ImageView destination = (ImageView) findViewById(R.id.progress_destination);

			// Work out headers
			destination.setImageResource(locationHelper.getProgressHeaderIcon(operationLocation.getType()));

			// Both restore types show the restore arrow; every other type shows the backup arrow.
			if (operationContext.getCurrentOperationType() == OperationType.Restore || operationContext.getCurrentOperationType() == OperationType.RemoteRestore)
				direction.setImageResource(R.drawable.restore_arrow);
			else
				direction.setImageResource(R.drawable.backup_arrow);
		}

		TextView txtOperationTitle = (TextView) findViewById(R.id.progress_subtitle);
		txtOperationTitle.setText(operationProgress.getSubtitle(this));
	}

	/**
	 * Chooses between three states: a running operation is reattached, a finished one replays its
	 * last result, and otherwise a new one starts. Starting goes through the cached index if there
	 * is one, or else through initialisation and an index build.
	 */
	private void continuePostGuiceLoad() {
		// Ok, operation application startup
		if (!operationContext.inProgress() && !operationContext.isComplete()) {
			// Handle scheduled file operations
			if (BackupIntentReader.isScheduled(getIntent()))
				operationContext.operationChoosen(OperationType.ScheduledBackup);
			if (BackupIntentReader.isRemote(getIntent())) {
				operationContext.operationChoosen(BackupIntentReader.getOperation(getIntent()));
			}
		}

		// Is an operation in progress
		if (operationContext.inProgress())
		{
			// prepareProgressList must run before loadStatus, because loadStatus restores values
			// by list position.
			prepareProgressList();
			loadStatus();

			// Only monitor low storage when the operation uses the device filesystem
			if (operationContext.getCurrentLocation().getType() == OperationLocationType.FilesystemDevice) {
				logger.finest("Operation running, monitoring device low storage state");
				registerReceiver(deviceLowStorageReceiver, deviceLowStorage);
			} else {
				logger.finest("Operation running, not monitoring device low storage state");
				deviceLowStorageReceiver = null;
			}

			// The listeners are attached again because onPause removes them while an operation
			// runs.
			operationContext.registerOnProgress(new OperationProgressEventImplementation(operationContext.getCurrentIndex()));
			operationContext.registerOperationComplete(new OperationCompleteEventImplementation());
		} else if (operationContext.isComplete()) {
			// The operation finished while this screen was away, so its stored result goes through
			// the normal completion path.
			new OperationCompleteEventImplementation().handle(operationContext.getLastOperationResult());
		} else {
			//No operation has occurred yet
			setProgressEnd();

			// With an index already cached the operation starts at once. Otherwise
			// InitialiseOperationComplete continues the flow asynchronously.
			if (operationContext.isIndexAvailable())
			{
				beginOperation();
			} else {
				try {
					if (BackupIntentReader.isRemote(getIntent())) {
						// The location type comes from the "backup_location" int extra, with -1
						// when the extra is missing.
						operationProgress.initaliseOperation(operationContext, locationHelper.getLocationType(getIntent().getIntExtra("backup_location", -1)),
								new InitialiseOperationComplete());

						if (getIntent().hasExtra("span_file_size")) {
							// SPAN_SIZE is a static field, so this span size applies to every
							// filesystem location in the process, not only to this run.
							OperationLocationFilesystem.SPAN_SIZE = BackupIntentReader.getSpanSize(getIntent());
						}

						if (getIntent().hasExtra("encryption_password"))
							operationProgress.setPassword(BackupIntentReader.getPassword(getIntent()));
					} else {
						operationProgress.initaliseOperation(operationContext, OperationLocationType.NotDefined, new InitialiseOperationComplete());
					}
				} catch (OperationLocationException e) {
					logger.log(Level.SEVERE, "Could not complete preOperation tasks", e);
					// A scheduled run ends with RESULT_CODE_FAIL_UNKNOWN and no failure screen;
					// other runs go through operationFailure without cleanup.
					if (BackupIntentReader.isScheduled(getIntent()))
						scheduleFail(RESULT_CODE_FAIL_UNKNOWN);
					else
						operationFailure(
							new OperationResult(
								OperationResult.Status.Failed,
								new Throwable("Could not complete pre-operation tasks")),
							false);
				}
			}
		}
	}

	/**
	 * Callback for initaliseOperation. It redraws the header from the context's current location,
	 * shows the loading dialog, then either joins a running index build or starts one. Both paths
	 * report to indexComplete.
	 */
	private final class InitialiseOperationComplete extends OperationLocationCompleteBase {
		public void complete() {
			try {
				// Select our images
				ScreenManager screen = new ScreenManager();
				if (screen.getScreenSize(ProgressActivity.this) != ScreenManager.LDPI_SCREEN)
				{
					ImageView direction = (ImageView) findViewById(R.id.progress_direction);
					ImageView destination = (ImageView) findViewById(R.id.progress_destination);

					int iBackupDestination = locationHelper.getProgressHeaderIcon(operationContext.getCurrentLocation().getType());
					int iBackupDirection = R.drawable.backup_arrow;
					if (operationContext.getCurrentOperationType() == OperationType.Restore || operationContext.getCurrentOperationType() == OperationType.RemoteRestore)
						iBackupDirection = R.drawable.restore_arrow;

					destination.setImageResource(iBackupDestination);
					direction.setImageResource(iBackupDirection);
				}

				// Shown before the build starts so that IndexComplete or the catch below can
				// remove it.
				showDialog(DIALOG_LOAD_INDEX);

				if (operationContext.isIndexing()) {
					operationContext.registerIndexCompleteEvent(indexComplete);
				} else {
					logger.info("Starting index build operation " + System.currentTimeMillis());
					operationProgress.buildIndex(operationContext, indexComplete);
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Index load failed", e);

				removeDialog(DIALOG_LOAD_INDEX);
				operationFailure(
						new OperationResult(
							Status.Failed,
							new Throwable("Index failed to load")),
						false);
			}
		}

		/**
		 * The cause is not passed on. The fixed message matches no specific code, so the failure
		 * is classed RESULT_CODE_FAIL_UNKNOWN. For remote runs it contains "Index", so
		 * FAILURE_FILE_NOT_FOUND is broadcast instead.
		 */
		public void failed(final Throwable ex) {
			operationFailure(
					new OperationResult(
						Status.Failed,
						new Throwable("Index failed to load")),
					false);
		}
	};

	/**
	 * Ends the index build: it removes the loading dialog, then either starts the operation or
	 * reports a failure.
	 */
	private final class IndexComplete implements IIndexComplete {

		public void indexComplete(Index index) {
			try {
				// An IllegalArgumentException here means the dialog is not present; it is ignored
				// so that completion still proceeds.
				removeDialog(DIALOG_LOAD_INDEX);
			} catch (IllegalArgumentException ex) {
			}

			if (index != null) {
				// For remote runs each of the twelve listed categories is selected exactly when it
				// is a key in the selection map. The Boolean value is ignored, so a category
				// mapped to false still ends up selected.
				if (BackupIntentReader.isRemote(getIntent())) {
					// Clean up category selection
					Map<Category, Boolean> selections = operationContext.getCurrentIndex().getSelection();
					operationContext.getCurrentIndex().setCategorySelected(Category.Applications, selections.containsKey(Category.Applications));
					operationContext.getCurrentIndex().setCategorySelected(Category.ApplicationSettings, selections.containsKey(Category.ApplicationSettings));
					operationContext.getCurrentIndex().setCategorySelected(Category.Audio, selections.containsKey(Category.Audio));
					operationContext.getCurrentIndex().setCategorySelected(Category.Bookmarks, selections.containsKey(Category.Bookmarks));
					operationContext.getCurrentIndex().setCategorySelected(Category.Calendar, selections.containsKey(Category.Calendar));
					operationContext.getCurrentIndex().setCategorySelected(Category.CallLogs, selections.containsKey(Category.CallLogs));
					operationContext.getCurrentIndex().setCategorySelected(Category.Contacts, selections.containsKey(Category.Contacts));
					operationContext.getCurrentIndex().setCategorySelected(Category.Mms, selections.containsKey(Category.Mms));
					operationContext.getCurrentIndex().setCategorySelected(Category.Photos, selections.containsKey(Category.Photos));
					operationContext.getCurrentIndex().setCategorySelected(Category.Sms, selections.containsKey(Category.Sms));
					operationContext.getCurrentIndex().setCategorySelected(Category.SystemSettings, selections.containsKey(Category.SystemSettings));
					operationContext.getCurrentIndex().setCategorySelected(Category.Video, selections.containsKey(Category.Video));
				}

				beginOperation();
			} else {
				// A null index counts as a load failure. Its message contains "Index", which
				// routes remote runs to the file-not-found broadcast.
				operationFailure(
						new OperationResult(
							Status.Failed,
							new Throwable("IndexComplete returned null index")),
						false);
			}
		}

		/**
		 * Logs the real cause, then reports the same fixed message as a null index, so the result
		 * code and broadcast rules are the same.
		 */
		public void indexFailed(Throwable ex) {
			try {
				removeDialog(DIALOG_LOAD_INDEX);
			} catch (IllegalArgumentException exx) {
			}

			logger.log(Level.SEVERE, "Index load failed", ex);
			operationFailure(
					new OperationResult(
						Status.Failed,
						new Throwable("IndexComplete returned null index")),
					false);
		}
	};

	/**
	 * Runs on the complete event when the result is a success. It stops storage monitoring and the
	 * network wait, then does per-type work: auditing, recording history, and then the completion
	 * screen, a purge or finish.
	 */
	private void operationSuccess(OperationResult result) {
		MethodTimer methodTimer = new MethodTimer("operationSuccess", logger);
		// Declared final because the background audit task reads it later.
		final ImageFileInfo imageFileInfo = operationContext.getCurrentImageFileInfo();
		final Bundle bundle = new Bundle();
		bundle.putBoolean("Result", true);

		RecentBackupHistory recentBackupHistory = new RecentBackupHistory(this);

		methodTimer.takeSplit();

		// Stop monitoring low device storage if it was started
		try
		{
			// unregisterReceiver throws IllegalArgumentException when the receiver was never
			// registered; that case is only logged.
			if (deviceLowStorageReceiver != null) {
				logger.finest("Stopping monitoring device storage");
				unregisterReceiver(deviceLowStorageReceiver);
			}
		} catch (IllegalArgumentException ex) {
			logger.finest("Cannot stop monitoring device storage space as monitoring was not started");
		}

		methodTimer.takeSplit();
		cancelWaitingForNetworkProcess();
		// -1 clears the stored remaining wait, so the next network check does not limit the
		// helper's wait time (see networkCheckAvailability).
		operationContext.setConnectionWaitTimeRemaining(-1);

		methodTimer.takeSplit();
		// Determine whether to inform the OperationCompleting
		try
		{
			switch (operationContext.getCurrentOperationType())
			{
				// The audit runs in the background and the completion screen opens from its
				// onPostExecute. The history entry is added right away on this thread, before the
				// audit finishes.
				case Backup:
					new AuditOperationTask(
							new ActionUnaryThrows<IOperationAuditManager>() {
								@Override
								public void execute(IOperationAuditManager mgr) throws Exception {
									mgr.backupSuccess(imageFileInfo.getSize());
								}
							},
							new Action() {
								@Override
								public void execute() throws Exception {
									getApplicationContext().startActivity(new Intent(getApplicationContext(), OperationCompleteActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
											.putExtras(bundle));
								}
							})
						.execute(operationAuditManager);
							recentBackupHistory.addToBackupHistory(imageFileInfo);
							break;
				// The audit runs on this thread. The location is then purged down to the
				// configured number of newest files, and PurgeComplete finishes the activity
				// whatever the outcome.
				case ScheduledBackup:
					operationAuditManager.backupSuccess(imageFileInfo.getSize());
					recentBackupHistory.addToBackupHistory(imageFileInfo);

					PurgeManager purgeManager = new PurgeManager(this);
					logger.info("Purging, retaining last " + purgeManager.getPurgeLevel() + " file(s)");
					operationContext.purgeLocation(purgeManager.getPurgeLevel(), new PurgeComplete());
					break;
				// Finishes without calling setResult.
				case RemoteBackup:
					operationAuditManager.backupSuccess(imageFileInfo.getSize());
					recentBackupHistory.addToBackupHistory(imageFileInfo);
					terminateIntentOperation();
					break;
				// Restores add no history entry; only the audit and the completion screen follow.
				case Restore:
					new AuditOperationTask(
							new ActionUnaryThrows<IOperationAuditManager>() {
								@Override
								public void execute(IOperationAuditManager mgr) throws Exception {
									mgr.restoreSuccess();
								}
							},
							new Action() {
								@Override
								public void execute() throws Exception {
									getApplicationContext().startActivity(new Intent(getApplicationContext(), OperationCompleteActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
											.putExtras(bundle));
								}
							})
						.execute(operationAuditManager);
					break;
				case RemoteRestore:
					operationAuditManager.restoreSuccess();
					terminateIntentOperation();
					break;
			}
		}
		catch (final Exception e)
		{
			logger.log(Level.SEVERE, "Error while processing successful operation", e);

			DisplayUnexpectedError.show(ProgressActivity.this, false);
		} finally {
			methodTimer.complete();
		}
	}

	/**
	 * cleanUp is true only when the engine's complete event reports the failure; every other
	 * caller passes false. With cleanUp, a partly written backup image is removed before the
	 * result is classified.
	 */
	private void operationFailure(final OperationResult result, boolean cleanUp) {
		try
		{
			if (cleanUp && (operationContext.getCurrentOperationType() == OperationType.Backup
			  || operationContext.getCurrentOperationType() == OperationType.ScheduledBackup
			  || operationContext.getCurrentOperationType() == OperationType.RemoteBackup)) {
				operationContext.getCurrentLocation().removeFailedEntry(operationContext.getCurrentImageFileInfo());
			}
		}
		catch (final Exception e)
		{
			logger.log(Level.WARNING, "Unable to delete failed file", e);
		}

		logger.log(Level.SEVERE, "Error thrown during operation", result.getException());

		final Bundle bundle = new Bundle();
		bundle.putBoolean("Result", false);

		// Stop monitoring low device storage if it was started
		try
		{
			if (deviceLowStorageReceiver != null) {
				logger.finest("Stopping monitoring device storage");
				unregisterReceiver(deviceLowStorageReceiver);
			}
		} catch (IllegalArgumentException ex) {
			logger.finest("Cannot stop monitoring device storage space as monitoring was not started");
		}

		cancelWaitingForNetworkProcess();
		operationContext.setConnectionWaitTimeRemaining(-1);

		// Handle some common issues here
		int results = 0;
		// The code is chosen from the exception's toString text. "java.io.IOException: No space
		// left on device" gives -2. "device_low_space" is the reason DeviceStorageLow passes to
		// cancelOperation. "Could not make a network connection" matches the network Throwables
		// built in this class and gives -3. With no exception, results stays 0 and the bundle has
		// no "ResultCode".
		if (result.getException() != null)
		{
			String error = result.getException().toString();
			if (error.indexOf("No space left on device") >= 0
				|| error.indexOf("device_low_space") >= 0)
			{
				results = RESULT_CODE_FAIL_OUT_OF_SPACE;
				bundle.putInt("ResultCode", RESULT_CODE_FAIL_OUT_OF_SPACE);
			}
			else if (error.indexOf("Could not make a network connection") >= 0)
			{
				results = RESULT_CODE_FAIL_NETWORK_UNAVAILABLE;
				bundle.putInt("ResultCode", RESULT_CODE_FAIL_NETWORK_UNAVAILABLE);
			}
			else if (error.indexOf("Value too large for defined data type") >= 0
					|| (error.indexOf("java.io.IOException") >= 0 // 2GB limit on seek
						&& result.getException().getStackTrace()[0].toString().indexOf("org.apache.harmony.luni.platform.OSFileSystem.seek") >= 0)
					|| (error.indexOf("java.io.IOException") >= 0 // 2GB limit on read
						&& result.getException().getStackTrace()[0].toString().indexOf("org.apache.harmony.luni.platform.OSFileSystem.readImpl") >= 0))
			{
				results = RESULT_CODE_FAIL_2GB_LIMIT_EXCEEDED;
				bundle.putInt("ResultCode", RESULT_CODE_FAIL_2GB_LIMIT_EXCEEDED);
			}
			else
			{
				results = RESULT_CODE_FAIL_UNKNOWN;
				bundle.putInt("ResultCode", RESULT_CODE_FAIL_UNKNOWN);
			}

			logger.log(Level.SEVERE, "Operation Failed:", result.getException());
		}

		// Determine whether to inform the OperationCompleting
		try {
			switch (operationContext.getCurrentOperationType()) {
				// The completion screen opens in the finally block, so it appears even when
				// removing the failed entry throws IllegalStateException.
				case Backup:
					operationAuditManager.backupFailed();

					try {
						ImageFileInfo imageFileInfo = operationContext.getCurrentImageFileInfo();
						if (cleanUp) {
							operationContext.getCurrentLocation().removeFailedEntry(imageFileInfo);
						}
					} catch (IllegalStateException ise) {
						logger.log(Level.WARNING, "Unable to delete failed file", ise);
					} finally {
						getApplicationContext().startActivity(new Intent(getApplicationContext(), OperationCompleteActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
								.putExtras(bundle));
					}
					break;

				case ScheduledBackup:
					operationAuditManager.backupFailed();
					try {
						ImageFileInfo imageFileInfo = operationContext.getCurrentImageFileInfo();
						if (cleanUp) {
							operationContext.getCurrentLocation().removeFailedEntry(imageFileInfo);
						}
					} catch (IllegalStateException ise) {
						logger.log(Level.WARNING, "Unable to delete failed file", ise);
					} finally {
						// A scheduled run passes the classified code, or 0 when there was no
						// exception, to its caller, then finishes.
						setResult(results);
						terminateIntentOperation();
					}
					break;

				case RemoteBackup:
					operationAuditManager.backupFailed();
					// The engine has answered a run it started. Other failures whose text contains
					// "Index" broadcast FAILURE_FILE_NOT_FOUND here; the rest go back to SpriteBackup with
					// their result code, and it answers them.
					if (!cleanUp && result.getException().toString().contains("Index")) {
						broadcastFailureAction(SpriteBackupIntent.FAILURE_FILE_NOT_FOUND);
					} else if (!cleanUp) {
						setResult(results);
					}
					terminateIntentOperation();
					break;

				case Restore:
					operationAuditManager.restoreFailed();

					getApplicationContext().startActivity(new Intent(getApplicationContext(), OperationCompleteActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtras(bundle));
					break;

				case RemoteRestore:
					operationAuditManager.restoreFailed();
					// As with RemoteBackup, a failure reported by the engine itself (cleanUp true)
					// finishes without a broadcast or setResult.
					if (!cleanUp && result.getException().toString().contains("Index")) {
						broadcastFailureAction(SpriteBackupIntent.FAILURE_FILE_NOT_FOUND);
					} else if (!cleanUp) {
						setResult(results);
					}
					terminateIntentOperation();
					break;
			}
		} catch (final Exception ex) {
			logger.log(Level.SEVERE, "Error while processing failed operation", ex);
			DisplayUnexpectedError.show(ProgressActivity.this, false);
		}
	}

	/**
	 * Broadcasts operation_result RESULT_FAILED. failure_code is added only when a code is given.
	 */
	private void broadcastFailureAction(Integer resultCode) {
		// Receivers pick this notification out by its action plus category; FAILURE_FILE_NOT_FOUND
		// is the only code this class sends.
		Intent completionIntent = new Intent("com.belvirix.intent.action.NOTIFICATION");
		completionIntent.addCategory("com.belvirix.intent.category.COMPLETION");
		completionIntent.putExtra("operation_result", SpriteBackupIntent.RESULT_FAILED);
		if (resultCode != null) {
			completionIntent.putExtra("failure_code", resultCode);
		}
		sendBroadcast(completionIntent);
	}

	/**
	 * Built and shown directly instead of through showDialog; set back to null by
	 * hideWaitingForConnectionDialog.
	 */
	private AlertDialog waitingForConnectionDialog;

	private void showWaitingForConnectionDialog() {
		// networkCheckAvailability can call this twice in a row; the check keeps a second dialog
		// from being stacked on top of the first.
		if (waitingForConnectionDialog != null && waitingForConnectionDialog.isShowing()) {
			logger.finest("Waiting dialog is showing, no need to show again");
			return;
		}

		logger.finest("Showing waiting for connection dialog");

		AlertDialog.Builder builder = null;
		builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater().cloneInContext(this);
		View v = inflater.inflate(R.layout.dialog_waiting_for_network, null);
		builder.setView(v);
		builder.setCancelable(true);
		// Cancelling stops the helper, marks the context as no longer waiting, and reports a
		// failure whose text maps to RESULT_CODE_FAIL_NETWORK_UNAVAILABLE.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				try {
					networkConnectionHelper.cancel(false);
					operationContext.setCancelWaitingForNetwork(true);
					operationFailure(new OperationResult(Status.Failed, new Throwable("Could not make a network connection")), false);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "onCancel exception:", e);
				}
			}
		});

		waitingForConnectionDialog = builder.create();
		waitingForConnectionDialog.show();
	}

	/**
	 * Formats milliseconds as mm:ss and drops whole hours. For example, 125000 ms is 125 s, giving
	 * "02:05"; 3725000 ms is 3725 s, 3725 % 3600 = 125, which also gives "02:05".
	 */
	private void updateWaitingTime(Dialog dialog, long connectionTime) {
		TextView txtTime = (TextView) dialog.findViewById(R.id.authentication_time);
		long remainingTime = connectionTime / 1000;

		String secondsStr = Integer.toString((int) (remainingTime % 60));
		String minutesStr = Integer.toString((int) ((remainingTime % 3600) / 60));
		for (int i = 0; i < 2; i++) {
			if (secondsStr.length() < 2)
				secondsStr = "0" + secondsStr;
			if (minutesStr.length() < 2)
				minutesStr = "0" + minutesStr;
		}
		txtTime.setText(minutesStr + ":" + secondsStr);
	}

	/**
	 * Called from the helper's progress updates; a missing dialog is only logged.
	 */
	private void updateWaitingForConnectionDialog(long waitTime) {
		if (waitingForConnectionDialog == null) {
			logger.warning("Cannot update dialog as it does not exist");
		} else {
			updateWaitingTime(waitingForConnectionDialog, waitTime);
		}
	}

	/**
	 * It also clears waitingForConnection, so the next networkCheckAvailability starts a helper
	 * again.
	 */
	private void hideWaitingForConnectionDialog() {
		if (waitingForConnectionDialog != null) {
			logger.warning("Removing waiting for connection dialog");
			waitingForConnectionDialog.dismiss();
			waitingForConnectionDialog = null;
			waitingForConnection = false;
		} else {
			logger.warning("Cannot dismiss dialog as it does not exist");
		}
	}

	/**
	 * Legacy managed-dialog factory. An unknown id is logged and returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog loadDialog;
		AlertDialog.Builder builder = null;
		LayoutInflater inflater;
		View v = null;

		switch (id) {
			case DIALOG_WAITING_FOR_CONNECTION:
				builder = new AlertDialog.Builder(this);
				inflater = getLayoutInflater().cloneInContext(this);
				v = inflater.inflate(R.layout.dialog_waiting_for_network, null);
				builder.setView(v);
				builder.setCancelable(true);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// Unlike the listener in showWaitingForConnectionDialog, this one does not set
					// the context's cancel-waiting flag.
					public void onCancel(DialogInterface dialog) {
						try {
							networkConnectionHelper.cancel(false);
							operationFailure(new OperationResult(Status.Failed, new Throwable("Could not make a network connection")), false);
						} catch (Exception e) {
							logger.log(Level.SEVERE, "onCancel exception:", e);
						}
					};
				});
				dialog = builder.create();

				break;
		case DIALOG_LOAD_INDEX:
			loadDialog = new ProgressDialog(ProgressActivity.this);
			loadDialog.setMessage(getString(R.string.progress_loading_data_selections));
			// Not cancellable and indeterminate, so the user cannot dismiss it while the index
			// builds; only removeDialog closes it.
			loadDialog.setCancelable(false);
			loadDialog.setIndeterminate(true);
			dialog = loadDialog;

			break;
		default:
			logger.severe("Trying to create an unknown dialog with and id of " + id);
		}

		return dialog;
	}

	/**
	 * Refreshes the countdown each time the waiting dialog is shown. A stored remaining time of -1
	 * gives -1 / 1000 = 0 in integer division, which displays "00:00".
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		TextView txtConnectionWait;

		switch(id) {
			case DIALOG_LOAD_INDEX:
				break;
			case DIALOG_WAITING_FOR_CONNECTION:
				txtConnectionWait = (TextView) dialog.findViewById(R.id.authentication_time);
				long seconds = operationContext.getConnectionWaitTimeRemaining() / 1000;

				String secondsStr = Integer.toString((int) (seconds % 60));
				String minutesStr = Integer.toString((int) ((seconds % 3600) / 60));
				for (int i = 0; i < 2; i++) {
					if (secondsStr.length() < 2)
						secondsStr = "0" + secondsStr;
					if (minutesStr.length() < 2)
						minutesStr = "0" + minutesStr;
				}
				txtConnectionWait.setText(minutesStr + ":" + secondsStr);
				break;
		}
	}

	/**
	 * Rebuilds the rows from the current index, keeping only supported and selected categories,
	 * and binds the adapter to the list. The row order set here is the order that saveStatus and
	 * loadStatus depend on.
	 */
	private void prepareProgressList()
	{
		Index index = operationContext.getCurrentIndex();

		CategoryStringFactory factory = new CategoryStringFactory(this);

		dataCategories.clear();
		dataCategoriesMap.clear();

		for (CategoryIndexItem ndxCategoryIndexItem : index) {
			if (ndxCategoryIndexItem.isSupported() && ndxCategoryIndexItem.isSelected())
			{
				ProgressCategoryItem i = new ProgressCategoryItem();

				i.setCategory(ndxCategoryIndexItem.getCategory());
				i.setTitle(factory.getLocalCategoryTitleString(ndxCategoryIndexItem.getCategory()));
				i.setMax(ndxCategoryIndexItem.getItemCount());
				// -1 marks a category that has not started; getView and the saved snapshot keep
				// that marker.
				i.setValue(-1L);

				dataCategories.add(i);
				dataCategoriesMap.put(i.getCategory(), i);
			}
		}

		// Sort the categories
		Collections.sort(dataCategories, new Comparator<ProgressCategoryItem>() {
			public int compare(ProgressCategoryItem entry1, ProgressCategoryItem entry2) {
				return entry1.getTitle().compareTo(entry2.getTitle());
			}
		});

		// Rows are in alphabetical order of their localized titles at this point; the list is
		// fixed and not focusable or clickable.
		progressListAdapter.updateData();
		ListView listView = (ListView) findViewById(R.id.progress_data_list);
		listView.setAdapter(progressListAdapter);
		listView.setDividerHeight(0);
		listView.setFocusable(false);
		listView.setClickable(false);
		listView.setItemsCanFocus(false);
	}

	/**
	 * Starts a new operation once an index exists. For remote intents that carry a version, the
	 * intent's category list replaces the index selection: every category is cleared, and only the
	 * listed ones that exist in the index are selected. Without a version, the selection set in
	 * IndexComplete stands.
	 */
	private void beginOperation()
	{
		// Apply the data selection from the intent
		if (BackupIntentReader.isRemote(getIntent())) {
			Integer version = BackupIntentReader.getVersion(getIntent());
			if (version != null) {
				Index currentIndex = operationContext.getCurrentIndex();
					for (CategoryIndexItem categoryIndex : currentIndex) {
						categoryIndex.setSelected(false);
					}

					List<Category> categories = BackupIntentReader.getDataSelection(getIntent());
					for (Category category : categories) {
						if (currentIndex.containsCategory(category)) {
							currentIndex.setCategorySelected(category, true);
						} else {
							logger.warning("Category " + category + " specfied in intent not found in index");
						}
					}
			}
		}

		// Load the categories
		prepareProgressList();

		// Make the status the same
		saveStatus();

		// saveStatus has just stored the initial -1 values, so a recreated activity finds a valid
		// snapshot even before the first progress event.
		try {
			// Only monitor low storage when the operation uses the device filesystem
			if (operationContext.getCurrentLocation().getType() == OperationLocationType.FilesystemDevice) {
				logger.finest("Operation running, monitoring device low storage state");
				registerReceiver(deviceLowStorageReceiver, deviceLowStorage);
			} else {
				logger.finest("Operation running, not monitoring device low storage state");
				deviceLowStorageReceiver = null;
			}

			operationProgress.startOperation(this, operationContext, operationAuditManager, true,
					new OperationProgressEventImplementation(operationContext.getCurrentIndex()),
					new OperationCompleteEventImplementation());
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Operation failed", ex);

			operationFailure(
					new OperationResult(
						Status.Failed,
						new Throwable("Unable to start operation")),
					false);
		}
	}

	/**
	 * Resets the overall bar to 0 and disables it before a new operation has started.
	 */
	private void setProgressEnd() {
		ProgressBar prgProgress = (ProgressBar) findViewById(R.id.progress_progress);
		prgProgress.setEnabled(false);
		prgProgress.setProgress(0);
	}

	/**
	 * A location that needs no network continues at once. Otherwise the wait dialog is shown, and
	 * a NetworkConnectionHelper is run unless a wait is already in progress. The helper's result
	 * decides whether the flow continues or fails with a network error.
	 */
	private void networkCheckAvailability() {
		if (!operationLocation.requiresNetwork()) {
			continuePostGuiceLoad();
		} else {
			showWaitingForConnectionDialog();

			if (waitingForConnection)
			{
				logger.finest("Currently already waiting for connection");
				logger.finest("networkConnectionHelper is " + networkConnectionHelper);
			} else {
				waitingForConnection = true;
				logger.finest("networkConnectionHelper is " + networkConnectionHelper);
				if (networkConnectionHelper != null)
					logger.finest("networkConnectionHelper is running: " + networkConnectionHelper.isRunning());
				logger.finest("connectionWaitTimeRemaining is " + operationContext.getConnectionWaitTimeRemaining());
				if (networkConnectionHelper == null) {
					logger.finest("Recreating NetworkConnectionHelper");

					showWaitingForConnectionDialog();

					// onPostExecute runs on the UI thread. It clears the wait state first, so a
					// failure or a later check starts clean. Scheduled and remote runs then choose
					// their location asynchronously, and IntentLocationSelectionComplete continues
					// the flow from there.
					networkConnectionHelper = new NetworkConnectionHelper(this) {
						@Override
						protected void onPostExecute(NetworkConnectionResult result) {
							hideWaitingForConnectionDialog();
							waitingForConnection = false;

							networkConnectionHelper = null;
							if (result.isConnected())
							{
								try {
									if (BackupIntentReader.isScheduled(getIntent())) {
										operationContext.locationChoosen(locationManager.getLocation(scheduleManager.getOperationLocationType()),
												new IntentLocationSelectionComplete());
									} else if (BackupIntentReader.isRemote(getIntent())) {
										operationContext.locationChoosen(locationManager.getLocation(BackupIntentReader.getLocation(getIntent())),
												new IntentLocationSelectionComplete());
									} else {
										continuePostGuiceLoad();
									}
								} catch (IllegalStateException ex) {
									operationFailure(
											new OperationResult(
												OperationResult.Status.Failed,
												new Throwable("Could not start the operation, bad state. Was this resuming the operation?")),
											false);
								} catch (OperationLocationException ex) {
									operationFailure(
											new OperationResult(
												OperationResult.Status.Failed,
												new Throwable("Could not make a network connection")),
											false);
								}
							} else {
								operationFailure(
										new OperationResult(
											OperationResult.Status.Failed,
											new Throwable("Could not make a network connection")),
										false);
							}
						}

						@Override
                        protected void onProgressUpdate(Integer... values) {
							operationContext.setConnectionWaitTimeRemaining(values[0].intValue());
							updateWaitingForConnectionDialog(values[0]);
                        }
					};
				}

				// -1 means there is no stored remaining time, so the helper keeps its own maximum.
				if (operationContext.getConnectionWaitTimeRemaining() != -1)
					networkConnectionHelper.setMaximumWaitTime(operationContext.getConnectionWaitTimeRemaining());

				logger.finest("Executing networkConnectionHelper");
				SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
				// The preference defaults to true, which means Wi-Fi only; when it is off, both
				// mobile and Wi-Fi connection types are accepted.
				if (settings.getBoolean("prefOnlineConnectWifiOnly", true))
					networkConnectionHelper.execute(ConnectivityManager.TYPE_WIFI);
				else
					networkConnectionHelper.execute(ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI);
			}
		}
	}

	private void terminateIntentOperation() {
		finish();
	}

	/**
	 * Routes the engine's final result: success goes to operationSuccess, and failure goes to
	 * operationFailure with cleanUp true so the partial image is removed.
	 */
	private final class OperationCompleteEventImplementation implements OperationCompleteEvent
	{
		private static final long serialVersionUID = -3771228859036571587L;

		public void handle(OperationResult args)
		{
			logger.info("Operation Complete Event Fired.");

			if (args.isSuccessfull())
				operationSuccess(args);
			else
				operationFailure(args, true);
		}
	}

	/**
	 * Receives engine progress on the UI, updating the category rows and the overall bar, and
	 * saves a snapshot after each event.
	 */
	private final class OperationProgressEventImplementation implements OperationProgressEvent
	{
		private int logCounter = 0;
		private int totalItems;

		OperationProgressEventImplementation(Index index) {
			// The total is taken once, from the index at construction, and is not updated later.
			totalItems = index.getTotalItems();
		}

		public void handle(OperationProgressEventArgs args)
		{
			switch (args.getType())
			{
			case Progress:
				// Log every 100th progress event
				if (logCounter++ % 100 == 0) {
					logger.finest(args.getCategory().toString()
						+ args.getCurrentCategoryCount()
						+ " of " + args.getTotalCategoryCount());
				}

				// Send update to UI and request redraw
				ProgressCategoryItem progressCategory = dataCategoriesMap.get(args.getCategory());
				if (progressCategory != null) {
					progressCategory.setMax(args.getTotalCategoryCount());
					progressCategory.setValue(args.getCurrentCategoryCount());
				}
				progressListAdapter.updateData();

				// Operation status below
				long iCurrentOperation = args.getCurrentItem();
				long iTotalOperation = totalItems;

				ProgressBar prgOperation = (ProgressBar) findViewById(R.id.progress_progress);
				if (iTotalOperation > 0) {
					// For example, item 50 of 200 gives (50 * 100) / 200 = 25. A zero total leaves
					// the bar at 0 rather than dividing by zero.
					prgOperation.setProgress((int)(iCurrentOperation * 100)/(int)iTotalOperation);
				} else {
					prgOperation.setProgress(0);
				}
				break;
			case CategoryChange:
				// Send update to UI and request redraw
				progressCategory = dataCategoriesMap.get(args.getCategory());
				if (progressCategory != null) {
					progressCategory.setMax(args.getTotalCategoryCount());
					progressCategory.setValue(args.getCurrentCategoryCount());
				}
				progressListAdapter.updateData();

				break;
			}

			saveStatus();
		}
	}

	/**
	 * Stores the bar's progress and max, plus one "value,max;" pair per row in list order. For
	 * example, rows at 3 of 10 and not started of 5 are saved as "3,10;-1,5;".
	 */
	private void saveStatus()
	{
		ProgressBar prgOperation = (ProgressBar) findViewById(R.id.progress_progress);
		savedCurrentTotalProgress = prgOperation.getProgress();
		savedCurrentMaxProgress = prgOperation.getMax();

		StringBuilder saver = new StringBuilder();
		for (ProgressCategoryItem i : dataCategories)
		{
			if (i != null)
			{
				saver.append(String.valueOf(i.getValue()) + ",");
				saver.append(String.valueOf(i.getMax()) + ";");
			}
		}
		savedDataCategories = saver.toString();
	}

	/**
	 * Precondition: saveStatus has run in this process, and dataCategories holds at least as many
	 * rows, in the same order, as were saved. Each pair is applied to its row by position.
	 */
	private void loadStatus()
	{
		String categories = savedDataCategories;
		if (!categories.equals(""))
		{
			// String.split drops trailing empty strings, so "3,10;-1,5;" gives two entries.
			String[] saver = categories.split(";");
			int i = 0;
			for (String j : saver)
			{
				String[] k = j.split(",");
				dataCategories.get(i).setValue(Long.valueOf(k[0]));
				dataCategories.get(i).setMax(Long.valueOf(k[1]));
				i++;
			}
		}

		ProgressBar prgOperation = (ProgressBar) findViewById(R.id.progress_progress);
		prgOperation.setMax(savedCurrentMaxProgress);
		prgOperation.setProgress(savedCurrentTotalProgress);
	}

	/**
	 * Ends a scheduled backup after the purge; the activity finishes whether the purge succeeds or
	 * fails.
	 */
	private final class PurgeComplete extends OperationLocationCompleteBase {

		public void complete() {
			terminateIntentOperation();
		}

		public void failed(final Throwable ex) {
			terminateIntentOperation();
		}
	};


	/**
	 * The loader's reply runs postGuiceLoad whatever the result code. An IllegalStateException
	 * nulls operationContext, which the null checks in onPause and onConfigurationChanged then
	 * skip.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case LOADER_REPLY:
			try {
				postGuiceLoad();
			} catch (IllegalStateException e) {
				logger.log(Level.WARNING, "Failed to load post Guice", e);
				operationContext = null;
			}
		}
	}

	/**
	 * Stops any network wait and saves the start time. If an operation is running, it also
	 * detaches the listeners and the storage receiver and saves a snapshot; continuePostGuiceLoad
	 * attaches them again on resume.
	 */
	@Override
    protected void onPause() {
		MethodTimer methodTimer = new MethodTimer("onPause", logger);
        super.onPause();
        try
        {
        	logger.finest("Cancelling waiting for network process");
        	cancelWaitingForNetworkProcess();

    		// Save the current running state for app restart
            SharedPreferences settings = getSharedPreferences("belvirix.backup", MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = settings.edit();
            prefEditor.putLong("operation_time", startTime);
            prefEditor.commit();

            // If an operation is in progress clean up the event handlers
            if (operationContext != null && operationContext.inProgress())
            {
	            operationContext.unregisterOnProgress();
	            operationContext.unregisterOperationComplete();

	            // Stop monitoring low device storage if it was started
	            if (deviceLowStorageReceiver != null) {
	            	logger.finest("Stopping monitoring device storage");
	            	unregisterReceiver(deviceLowStorageReceiver);
	            }

		        // Save the progress status
		        saveStatus();
            }
        }
        catch (final Exception e)
        {
            logger.log(Level.SEVERE, "Error saving activity state", e);

            DisplayUnexpectedError.show(ProgressActivity.this, false);
        }

        methodTimer.complete();
    }

	/**
	 * Ends a scheduled run with the given negative code as the activity result.
	 */
	private void scheduleFail(int iReason) {
		setResult(iReason);
		finish();
	}

	/**
	 * Callback after a scheduled or remote run chooses its location once the network is up. On
	 * success it removes the wait dialog and continues the startup; on failure it cancels the
	 * pending setting and reports a failure.
	 */
	private final class IntentLocationSelectionComplete extends OperationLocationCompleteBase {

		public void complete() {
			logger.finest("Launching intent driven ProgressActivity");
			try {
				removeDialog(DIALOG_WAITING_FOR_CONNECTION);
				continuePostGuiceLoad();
			} catch (Exception e) {
				operationFailure(
						new OperationResult(
							Status.Failed,
							new Throwable("Unable to complete intent driven pre-op")),
						false);
			}
		}

		public void failed(final Throwable ex) {
			// The context's pending setting is cancelled first, so the failure report below runs
			// against an idle context.
			operationContext.cancelCurrentSetting();
			try {
				removeDialog(DIALOG_WAITING_FOR_CONNECTION);
				logger.log(Level.SEVERE, "Failed to run intent driven backup", ex);
				operationFailure(
						new OperationResult(
							Status.Failed,
							new Throwable("Unable to complete schedule pre-op")),
						false);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed during intent driven cancel failure", e);
			}
		}
	}

	/**
	 * Runs one audit call off the UI thread and returns any exception instead of throwing it.
	 * onPostExecute runs on the UI thread: it shows an error dialog when the audit failed, then
	 * always runs the follow-up action. Only the first manager passed to execute is used.
	 */
	private final class AuditOperationTask extends AsyncTask<IOperationAuditManager, Void, Exception> {
		private final ActionUnaryThrows<IOperationAuditManager> auditOperation;
		private final Action completeOperation;

		private AuditOperationTask(final ActionUnaryThrows<IOperationAuditManager> auditOperation, final Action completeOperation) {
			this.auditOperation = auditOperation;
			this.completeOperation = completeOperation;
		}

		@Override
		protected Exception doInBackground(IOperationAuditManager... mgrs) {
			try {
				auditOperation.execute(mgrs[0]);
			} catch (final Exception e) {
				return e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(final Exception e) {
			if (e != null) {
				logger.log(Level.SEVERE, "Error while processing audit operation", e);

				DisplayUnexpectedError.show(ProgressActivity.this, false);
			}

			try {
				completeOperation.execute();
			} catch (final Exception ex) {
				logger.log(Level.SEVERE, "Error while processing audit operation", ex);

				DisplayUnexpectedError.show(ProgressActivity.this, false);
			}
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the user cannot leave the progress screen with it.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

	/**
	 * The header is redrawn and, for a running operation, the rows and bar are restored from the
	 * static snapshot after a configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
		if (operationContext == null)
			return;

		updateHeader();

		if (operationContext.inProgress())
			loadStatus();
	}

	/**
	 * Cancels the running operation with the reason "device_low_space", which operationFailure
	 * maps to RESULT_CODE_FAIL_OUT_OF_SPACE; it does nothing once the operation has completed.
	 */
	private class DeviceStorageLow extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			logger.warning("Device storage getting low. Abort the operation");
			if (!operationContext.isComplete())
				operationContext.cancelOperation("device_low_space");
		}
	}

	private class ProgressListAdapter extends ArrayAdapter<ProgressCategoryItem> {
		public ProgressListAdapter(Context context, int textViewResourceId, ArrayList<ProgressCategoryItem> items) {
			super(context, textViewResourceId, items);
		}

		public void updateData() {
			notifyDataSetChanged();
		}

		/**
		 * Inflates a fresh row on every call. A value above max is clamped to max. A finished row
		 * shows the check mark; any other row, including the -1 not-started marker, shows the
		 * progress text. For example, value 12 with max 10 becomes 10 and is shown checked.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
            // Find the image in the list
            ProgressCategoryItem category = getItem(position);

            // Load the view
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.progress_list_row, null);

            // Update the text
            TextView title = (TextView) v.findViewById(R.id.progressItemTitle);
            TextView progress = (TextView) v.findViewById(R.id.progressItemProgress);
            ImageView check = (ImageView) v.findViewById(R.id.progressItemCheck);

            // Set the title and progress
            title.setText(category.getTitle());

            long value = category.getValue();
            long max = category.getMax();

            if (value > max)
            	value = max;

            if (value == max)
            {
            	check.setVisibility(View.VISIBLE);
            	progress.setVisibility(View.INVISIBLE);
            } else {
            	if (value == -1) {
            		check.setVisibility(View.INVISIBLE);
                	progress.setVisibility(View.VISIBLE);
            	} else {
            		check.setVisibility(View.INVISIBLE);
                	progress.setVisibility(View.VISIBLE);
            	}

            	progress.setText(operationProgress.getProgressText(ProgressActivity.this, value, max));
            }

            return v;
		}
	}

	/**
	 * Set while a NetworkConnectionHelper is pending, so a repeated check does not start a second
	 * helper; cleared in onPostExecute and in hideWaitingForConnectionDialog.
	 */
	private boolean waitingForConnection = false;
	private ServiceConnection serviceConnection;
	private NetworkConnectionHelper networkConnectionHelper;

	/**
	 * Closes the audit session opened in onCreate; an SQLiteException is logged and ignored. The
	 * service is unbound only when a connection is held.
	 */
	@Override
	public void onStop() {
		MethodTimer methodTimer = new MethodTimer("onStop", logger);
		super.onStop();

		// End the audit session
		try
		{
			if (operationAuditManager != null)
				operationAuditManager.endSession();
		}
		catch (SQLiteException e)
		{
			logger.log(Level.WARNING, "Unable to log start of operation");
		}

		// Unregister the service connection
		if (serviceConnection != null)
			unbindService(serviceConnection);

		methodTimer.complete();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * When Guice is not loaded, the loader activity runs first and its reply reaches
	 * onActivityResult; otherwise the startup continues at once.
	 */
	@Override
	protected void onResume() {
		MethodTimer methodTimer = new MethodTimer(
				"onResume", logger);
        super.onResume();

        if (!guiceNotLoaded)
        {
            methodTimer.takeSplit();

            // Load guice if needed
            if (!isGuiceLoaded()) {
                startActivityForResult(new Intent(getApplicationContext(), SpriteBackupLoader.class), LOADER_REPLY);
            } else {
                postGuiceLoad();
            }

            methodTimer.complete();
        }
	}

    /**
     * Hides the wait dialog, unregisters the helper's receiver and cancels the helper with
     * interruption. If unregisterReceiver throws IllegalArgumentException, the cancel and the null
     * reset that follow it are skipped.
     */
    private void cancelWaitingForNetworkProcess() {
    	try
    	{
    		// Remove the connection waiting dialog
    		if (waitingForConnectionDialog != null && waitingForConnectionDialog.isShowing()) {
    			hideWaitingForConnectionDialog();
			}

    		if (networkConnectionHelper != null) {
	    		networkConnectionHelper.unregisterReceiver();
		    	networkConnectionHelper.cancel(true);
		    	networkConnectionHelper = null;
    		}
    	} catch (IllegalArgumentException iae) {
            logger.warning("Error unregistering receiver, was it registered");
    	}
    }
}
