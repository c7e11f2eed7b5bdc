/*
 * Home activity of a backup app. At launch it decides whether it is running for a scheduled
 * backup, for a remote request or for the user, then walks a startup chain: EULA check,
 * dependency-injection loading, licence check and finally postGuiceLoad. Each child activity it
 * starts (EULA, loader, licence) returns through onActivityResult, which resumes the chain at the
 * next step. postGuiceLoad then either hands the work to ProgressActivity or builds the home
 * screen. onResume calls loadGuice again, so the chain can run more than once; the
 * scheduledComplete and remoteComplete flags stop an operation from being started twice. The
 * launch mode kept in shared preferences and a lazily created static wake lock are cleared in
 * terminateSchedule and finishOrStay when a scheduled or remote run ends.
 */
package com.belvirix.backup.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StatFs;
import android.util.Printer;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.inject.Inject;
import com.belvirix.android.diagnostics.ApplicationDiagnostics;
import com.belvirix.android.diagnostics.XmlProblemReport;
import com.belvirix.android.intents.SpriteBackupIntent;
import com.belvirix.android.io.PathServer;
import com.belvirix.android.network.NetworkConnectionHelper;
import com.belvirix.android.os.PowerStateManager;
import com.belvirix.android.os.WakeLock;
import com.belvirix.android.ui.NotificatonThemeFactory;
import com.belvirix.backup.R;
import com.belvirix.backup.intents.BackupIntentReader;
import com.belvirix.backup.intents.BackupIntentReceiver;
import com.belvirix.backup.licensing.ILicenseManager;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.IOperationLocationManager;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.scheduling.IScheduleManager;
import com.belvirix.backup.settings.PreferencesActivity;
import com.belvirix.backup.ui.ScreenManager;
import com.belvirix.backup.ui.home.HomeActivityLargeScreen;
import com.belvirix.backup.ui.home.HomeActivityNormalScreen;
import com.belvirix.backup.ui.home.HomeActivitySmallScreen;
import com.belvirix.backup.ui.home.IHomeActivityViewFactory;
import com.belvirix.diagnostics.DisplayUnexpectedError;
import com.belvirix.guice.GuiceApplication;
import com.belvirix.operationcontext.IOperationContext;
import com.belvirix.operationcontext.OperationType;
import com.belvirix.schedule.OnBootReceiver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpriteBackup extends CanvasActivity {

    private static final Logger logger = Logger.getLogger(SpriteBackup.class.getName());

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide which
     * step of the startup chain or run clean-up comes next.
     */
    static final int SCHEDULE_REPLY = 1;
    static final int LOADER_REPLY = 2;
    static final int LICENSE_REPLY = 3;
    static final int UPDATE_REPLY = 4;
    static final int RELEASE_NOTES_REPLY = 5;
    static final int EULA_REPLY = 6;
    static final int REMOTE_REPLY = 7;

    // Notifications
    static final int NOTIFICATION_SCHEDULE_FAIL = 1;

    // Dialogs
    static final int DIALOG_STORAGE_CARD_MISSING    = 1;
    /**
     * Dialog ids for showDialog; onCreateDialog builds one dialog per id and logs an error and
     * returns null for any id it has no case for.
     */
    static final int DIALOG_CONNECTING              = 2;
    static final int DIALOG_UPDATE_CHECKING         = 3;
    static final int DIALOG_WAITING_FOR_CONNECTION  = 4;
    static final int DIALOG_STORAGE_CARD_FULL       = 6;
    static final int DIALOG_DEVICE_STORAGE_FULL     = 7;
    static final int DIALOG_DEVICE_DIR_MISSING      = 8;
    static final int DIALOG_SEND_BUG_REPORT = 10;
    /**
     * Public so the About menu entry can be shown by id; handled in onCreateDialog like the
     * others.
     */
    public static final int DIALOG_ABOUT = 5;
    static final int DIALOG_SYSTEM_SETTINGS_SERVICE_NOT_INSTALLED = 9;
	
    // Operations
    public static final int BACKUP = 1;
    public static final int RESTORE = 2;
    public static final int SCHEDULE = 3;
    
    /**
     * Set in onCreate only when the intent reads as scheduled and was not reopened from history;
     * it makes isEulaAccepted skip the EULA and makes postGuiceLoad start the backup instead of
     * building the home screen.
     */
    private boolean scheduledRun = false;
    /**
     * Set once postGuiceLoad has started the scheduled backup, so a later pass through the chain
     * (onResume calls loadGuice again) does not start a second one.
     */
    private boolean scheduledComplete = false;
    /**
     * Set in onCreate for a remote intent not reopened from history; postGuiceLoad then forwards
     * the request and never builds the home screen.
     */
    private boolean remoteRun = false;
    /**
     * Guards the remote request the same way scheduledComplete guards the scheduled backup, so the
     * request is forwarded at most once per activity instance.
     */
    private boolean remoteComplete = false;
    /**
     * Filled by isThisTheFirstRun with the installed versionName as a side effect of the
     * comparison.
     */
    private String currentVersion = null;
    /**
     * Set when the EULA or licence is cancelled; onResume then finishes instead of restarting the
     * load chain.
     */
    private boolean finishing = false;
    /**
     * Milliseconds left to wait for a connection: 2*60*1000 = 120000, which onPrepareDialog shows
     * as 02:00.
     */
    private int connectionWaitTimeRemaining = 2*60*1000;
    /**
     * Rebuilt from scheduleManager and pathServer whenever the footer is refreshed, so it reflects
     * the current injected values.
     */
    private StatusFooter footer;
    private NetworkConnectionHelper networkConnectionHelper;
    /**
     * SCHEDULED_FLAG or REMOTE_FLAG from onCreate, otherwise null; onResume skips its reload when
     * this equals "isBootBackupPrompt".
     */
    private String launchMode = null;
    
    /**
     * Chosen by screen size in setupUi and null until then; refreshFooter checks for null and
     * builds the UI first.
     */
    private IHomeActivityViewFactory viewFactory;
    
    /**
     * These fields are null until injectMembers runs in loadGuice, postGuiceLoad or the
     * LOADER_REPLY branch, which is why isLicensed and onResume test for null.
     */
    @Inject private IOperationLocationManager locationManager;
    @Inject private IOperationContext operationContext;
    @Inject private ILicenseManager licenseManager;
    @Inject private IScheduleManager scheduleManager;
    @Inject private PathServer pathServer;
    
    /**
     * Preference key written true just before EulaActivity is started.
     */
    public static final String HAS_EULA_SHOWN = "has_eula_shown";
    /**
     * Preference key for the active launch mode; an empty or missing value means no scheduled or
     * remote run is in progress.
     */
    public static final String LAUNCHMODE = "launchmode";
    
    /**
     * Static and assigned in onCreate, so onStart, onStop and finishOrStay depend on onCreate
     * having run in some instance; a new instance replaces both.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    
    /**
     * Created on first use in getLock and shared by every instance of the activity; acquired
     * through acquireStaticLock and released in terminateSchedule.
     */
    private static WakeLock lockStatic = null;
	
    /**
     * Preference key set true in onStart and false in onStop, in both cases only while no launch
     * mode is stored.
     */
    public static final String IS_SCHEDULE_LAUNCH_FROM_MAIN_SCREEN = "isschedulelaunchfrommainscreen";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// Crash reporting and analytics receive this activity as context before any other setup
    	// runs.
    	Crashlytics.start(this);
    	EasyTracker.getInstance().setContext(this);
    	
        // The same preferences file is read again by name in isThisTheFirstRun, loadGuice and
        // isEulaAccepted.
        prefs = getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE);
        editor = prefs.edit();
        
        // Enables the boot receiver and the backup intent receiver on every creation;
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        ComponentName receiver = new ComponentName(this, OnBootReceiver.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        
        ComponentName receiver2 = new ComponentName(this, BackupIntentReceiver.class);
        PackageManager pm2 = getPackageManager();
        pm2.setComponentEnabledSetting(receiver2,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        
        //put application diagnostics stuff into the log here...
        ApplicationDiagnostics diagnostics = new ApplicationDiagnostics("");
        // Diagnostic output is routed through a Printer into this class's logger at info level.
        diagnostics.diagnostics(this,new Printer() {
 			@Override
 			public void println(String msg) {
 				logger.info(msg);
 			}
         });
        
        this.logOutActivityData();

        logger.info("Is launch to run a scheduled backup?");
        // A launch reopened from history is treated as a normal launch even when its intent would
        // otherwise read as scheduled, so an old intent does not start the backup again.
        if(BackupIntentReader.isLaunchedFromHistory(this.getIntent()))
        	logger.info("No");
        else if (BackupIntentReader.isScheduled(this.getIntent())) {
        	logger.info("Yes");
            scheduledRun = true;
            scheduledComplete = false;
            launchMode = BackupIntentReader.SCHEDULED_FLAG;
            // Storing the launch mode makes onStart and onStop skip their main-screen bookkeeping
            // until finishOrStay clears it.
            editor.putString(LAUNCHMODE, launchMode);
            editor.commit();
            // Wake the screen up
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        else 
            logger.info("No");
        
        logger.info("Is launch remotely triggered?");
        // This repeats the history check for remote launches. A remote launch records the
        // launch mode and sets remoteRun, which makes postGuiceLoad hand the request on.
        if(BackupIntentReader.isLaunchedFromHistory(this.getIntent()))
        	logger.info("No");
        else if(BackupIntentReader.isRemote(this.getIntent())) {
        	logger.info("Yes");
        	remoteRun = true;
        	launchMode = BackupIntentReader.REMOTE_FLAG;
           	 	editor.putString(LAUNCHMODE, launchMode);
	            editor.commit();
        }
        else {
        	logger.info("No");
        }
         
        // Starts the chain: the EULA check leads to loadGuice, which leads to the licence check
        // and then postGuiceLoad.
        this.isEulaAccepted();
    }
    
    private void logOutActivityData() {
    	logger.info("    Intent: " + this.getIntent().toString());
    }
    

    /**
     * Inflates the home layout and then chooses the view factory from the screen size class; the
     * default case leaves viewFactory as it was.
     */
    private void setupUi() {

        setContentView(R.layout.home);
        
        //decide on the layout depending on the screen size
        ScreenManager screenManager = new ScreenManager();
        switch(screenManager.getScreenSize(this))
        {
        	case ScreenManager.LDPI_SCREEN:
        		//small screen
        		logger.info("Small screen detected");
        		viewFactory = new HomeActivitySmallScreen(this);
        		break;
        	
        	case ScreenManager.MDPI_SCREEN:
        		//normal screen
        		logger.info("Normal screen detected");
                viewFactory = new HomeActivityNormalScreen(this);
                break;
                
        	case ScreenManager.HDPI_SCREEN:
        		//large screen
        		logger.info("Large screen detected");
                viewFactory = new HomeActivityLargeScreen(this);
                break;

        	default:
        		break;
        }
        
        View backup = viewFactory.getBackupButton();
        View restore = viewFactory.getRestoreButton();
        View schedule = viewFactory.getScheduleButton();


        // Each button first checks the storage preconditions and launches only if they pass;
        // exceptions are logged and the screen stays as it is.
        backup.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		try {
				if(canLaunchBackup())
				  launchBackup();
			} catch (Exception e) {
				logger.log(Level.SEVERE, "onClick() exception:", e);
				}
			}
        });

        restore.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
                try {
    			if(canLaunchRestore())
    	            launchRestore();
                } catch (Exception e) {
    				logger.log(Level.SEVERE, "onClick() exception:", e);
                }
            }
        });

        // The schedule button uses the same storage check as backup, then starts location
        // selection with the ScheduledBackup type.
        schedule.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		try {
				if(canLaunchBackup())
				  launchSchedule();
			} catch (Exception e) {
				logger.log(Level.SEVERE, "onClick() exception:", e);
				}
			}
        });
    }
    
    /** Should a backup operation be launched? */
    private boolean canLaunchBackup() {
    	
    	// Is there a location for storing the backups?
    	if(!isLocationReady())
    		return false;

    	return true;
    }
    
	/** Should a restore operation be launched? */
    private boolean canLaunchRestore() {
    	
    	// Refuse the restore when no location is ready, or when the device
    	// has too little free space to work in.
		if(!isLocationReady())
			return false;
		// A restore also needs room on the device itself; isDeviceFull requires at least 15MB free
		// under /data.
		if(isDeviceFull()) {
			showDialog(DIALOG_DEVICE_STORAGE_FULL);
		    return false;
		}

    	
    	return true;
    }
    
    /** Is there an available location that isn't full? */
    private boolean isLocationReady()
    {
        // Find a location to use
        List<IOperationLocation> locations =
                locationManager.getAvailableLocations(this);

        // No locations found
        if(locations.size() == 0) {
            // No locations at all shows the missing-card dialog.
            showDialog(DIALOG_STORAGE_CARD_MISSING);
            return false;
        }
        
        // One location with room is enough: with two locations where the first is full and the
        // second is not, the loop returns true on the second. The full-card dialog is shown only
        // when every location is full.
        for(IOperationLocation location : locations)
        	if(!location.isFull(this))
        		return true;

        // All of the locations are full
        showDialog(DIALOG_STORAGE_CARD_FULL);
        
        return false;
    }
     
    public void onStart(){
    	super.onStart();
    	EasyTracker.getInstance().activityStart(this);
    	EasyTracker.getTracker().sendView("BackupHome");
    	
        // Changes launch mode to start from main screen
        if ("".equals(prefs.getString(LAUNCHMODE, ""))){
        	// Reached only when LAUNCHMODE is empty or unset, because getString defaults to the
        	// empty string here.
        	logger.finest("onStart() Launchmode not schedule or remote set launch from main screen: true");
        	editor.putBoolean(IS_SCHEDULE_LAUNCH_FROM_MAIN_SCREEN, true);
        	editor.commit();
        }
    }
    
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
    	// The request code tells which child activity returned and so which step runs next.
    	switch(requestCode) {
    		case SCHEDULE_REPLY: // returning from ProgressActivity after attempted scheduled backup
		    	// A negative result code raises the failure notification; any other code cancels
		    	// an earlier failure notification.
		    	if (resultCode < 0) {
		    		// Problem occured that stopped the scheduled backup from occurring
		    		setScheduleFailNotification(resultCode);
		    	} else {
			    	// Operation completed successfully so clear previous
			    	// errors as we don't want them hanging around
		    		logger.finest("Scheduled backup completed successfully");
			    	NotificationManager notificationManager =
			    			(NotificationManager)getSystemService(
			    					Context.NOTIFICATION_SERVICE);
			    	// Uses the same id as setScheduleFailNotification, so this removes the last
			    	// failure notice.
			    	notificationManager.cancel(NOTIFICATION_SCHEDULE_FAIL);
		    	}
		    	
	    		// Both branches end with terminateSchedule, which releases the wake locks and then
	    		// finishes or refreshes the footer.
	    		terminateSchedule();
	    		break;

    		case REMOTE_REPLY: // returning from ProgressActivity after a remote backup or restore
	    		// A negative result code is a failure that no broadcast has answered yet.
	    		if (resultCode < 0) {
	    			setRemoteFailNotification(resultCode);
	    		}
	    		// A remote run ends through terminateSchedule as well, which finishes the activity
	    		// because the intent reads as remote.
	    		terminateSchedule();
	    		break;
	    		
    		// The loader has returned, so the injector can now fill the fields before the licence
    		// check; the result code is not examined, and any exception shows the unexpected-error
    		// screen.
    		case LOADER_REPLY: // returning from SpriteBackupLoader
	    		try {
	                getGuiceApplication().getInjector().injectMembers(this);
	                isLicensed();
	    		} catch (Exception e) {
	    			logger.log(Level.SEVERE, "Unable to complete screen load", e);
					DisplayUnexpectedError.show(this, true);
	    		}
	    		break;
	    		
    		case LICENSE_REPLY: // returning from license authorisation
	            // A cancelled licence sets finishing so a following onResume also finishes;
	            // otherwise the chain goes straight to postGuiceLoad without checking the licence
	            // again.
	            if (resultCode == Activity.RESULT_CANCELED) {
	            	finishing = true;
	                finish();
	            } else
	            	postGuiceLoad();
	            break;

    		case RELEASE_NOTES_REPLY: // returning from release notes
                // Returning from the release notes restarts loading, which also rechecks the EULA.
                loadGuice();
                break;
                
            case EULA_REPLY:
            	logger.info("onActivityResult for EULA_REPLY " + resultCode);
               	// Declining the EULA finishes the activity and sets finishing for onResume;
               	// accepting continues with loadGuice, which reads the stored "eula" value.
               	if (resultCode == Activity.RESULT_CANCELED) {
            		finish();
            		finishing = true;
            	} else {
            		loadGuice();
            	}
            	break;
			default:
				break;
    	}
    }
    
    /**
     * Posts one error notification under NOTIFICATION_SCHEDULE_FAIL, so a later failure replaces
     * it and a later success cancels it.
     */
    private void setScheduleFailNotification(int resultCode) {

    	logger.finest("Scheduled backup failed (" + resultCode + ")");

    	NotificationManager notificationManager =
    			(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification(android.R.drawable.stat_notify_error, getString(R.string.backup_schedule_error_bar_title),
                        System.currentTimeMillis());

        // The PendingIntent wraps an empty Intent.
        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        // Determine the relevant error message
    	String msg;
    	// Only the out-of-space and network-unavailable codes have their own text; every other
    	// code, RESULT_CODE_FAIL_UNKNOWN included, gets the unknown-error message.
    	switch(resultCode) {
    		case ProgressActivity.RESULT_CODE_FAIL_OUT_OF_SPACE:
    			msg = getString(R.string.notification_error_ran_out_of_space);
    			break;
    		case ProgressActivity.RESULT_CODE_FAIL_NETWORK_UNAVAILABLE:
    			msg = getString(R.string.notification_error_network_unavailable);
    			break;
    		default:
    			msg = getString(R.string.notification_error_unknown);
    			break;
    	}
          	
    	logger.finest(msg);

        // The custom layout shows the same message with the theme's notification text colour.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.schedule_config);
        contentView.setTextViewText(R.id.notification_upload_message, msg);
        contentView.setTextColor(R.id.notification_upload_message,
        		NotificatonThemeFactory.getNotificationTextColor());
        notification.contentView = contentView;

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this,
        		getString(R.string.backup_schedule_error_notification_title_bar),
        		msg, contentIntent);

    	notificationManager.notify(NOTIFICATION_SCHEDULE_FAIL, notification);    		
	}

    /**
     * Answers a failed remote run with a COMPLETION broadcast rather than a notification.
     */
    private void setRemoteFailNotification(int resultCode){
    	Intent intent = new Intent("com.belvirix.intent.action.NOTIFICATION");
    	intent.addCategory("com.belvirix.intent.category.COMPLETION");
    	// The result code is answered as RESULT_FAILED with the failure code it stands for.
    	intent.putExtra("operation_result", SpriteBackupIntent.RESULT_FAILED);
    	// Maps the progress result code to a failure code, e.g.
    	// RESULT_CODE_FAIL_2GB_LIMIT_EXCEEDED becomes FAILURE_FILE_SIZE_EXCEEDED; any code not
    	// listed becomes FAILURE_GENERAL.
    	SpriteBackupIntent.setFailureCode(intent, resultCode == ProgressActivity.RESULT_CODE_FAIL_OUT_OF_SPACE ? SpriteBackupIntent.FAILURE_OUT_OF_SPACE
    			: resultCode == ProgressActivity.RESULT_CODE_FAIL_NETWORK_UNAVAILABLE ? SpriteBackupIntent.FAILURE_NETWORK_ERROR
    			: resultCode == ProgressActivity.RESULT_CODE_FAIL_2GB_LIMIT_EXCEEDED ? SpriteBackupIntent.FAILURE_FILE_SIZE_EXCEEDED
    			: SpriteBackupIntent.FAILURE_GENERAL);
    	logger.finest("Broadcasting intent: " + intent);
    	sendBroadcast(intent);
    }
    
	/**
	 * Compares the stored "current-version" string with the installed versionName; if nothing is
	 * stored, the empty default differs from any non-empty versionName and counts as a first run.
	 * A failed package lookup also counts as a first run.
	 */
	private boolean isThisTheFirstRun() {
		boolean firstRun = false;
		String previousVersion = getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE).getString("current-version", "");
		
		PackageManager manager = getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
			currentVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			firstRun = true;
			return firstRun;
		}
		if (previousVersion.compareTo(currentVersion) !=0) {
			firstRun = true;
		}
		return firstRun;
	}
	
	/**
	 * If the injection container is loaded or loading, fields are injected now; otherwise
	 * SpriteBackupLoader is started and the chain continues in the LOADER_REPLY branch.
	 */
	private void loadGuice()
	{
		logger.finest("Is Guice loaded or loading?");
		try {
			logger.finest("ContainerLoader: " + getGuiceApplication().getContainerLoader());
			logger.finest("isLoaded: " + getGuiceApplication().getContainerLoader().isLoaded());
			logger.finest("isLoading: " + getGuiceApplication().getContainerLoader().isLoading());
			
            if(getGuiceApplication().getContainerLoader().isLoaded() ||
               getGuiceApplication().getContainerLoader().isLoading())
            {
                logger.finest("Yes");
                getGuiceApplication().getInjector().injectMembers(this);
                
                //Check if EULA has been accepted
        		SharedPreferences prefs = getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE);
        		String acceptedEula = prefs.getString("eula", "");
        		
        		// Entry from onResume bypasses isEulaAccepted, so the "eula" value is checked here
        		// too: an empty value goes back to the EULA check, anything else goes on to the
        		// licence check.
        		if (acceptedEula.equals("")) {
        			isEulaAccepted();
        		} else {
	                isLicensed();
        		}
            }
            else
            {
            	logger.finest("No, load now...");
            	startActivityForResult(new Intent(getApplicationContext(), SpriteBackupLoader.class), LOADER_REPLY);
            }
        }
        catch (Exception e) {
            // processUnknownFailure posts a notification and ends the run for a scheduled launch,
            // and shows an error screen otherwise.
            processUnknownFailure(e, "Error during Guice load");
        }		
	}
	
    /**
     * Ends a scheduled or remote run. Both wake locks are released before finishOrStay, which may
     * finish the activity.
     */
    private void terminateSchedule() {

        logger.info("Cleaning up after scheduled backup");
	    	
    	// Let the power management release the wake lock
    	if (operationContext.isWakelockHeld())
    		operationContext.releaseWakelock();
 
    	SpriteBackup.releaseStaticLock(this);
    	
    	finishOrStay();
    }
    
    /**
     * Clears LAUNCHMODE so that onStart and onStop treat the next launch as one from the main
     * screen.
     */
    private void finishOrStay() {
    	
    	// Reset launch mode to indicate no launch mode is currently active
    	editor.putString(LAUNCHMODE, "");
    	editor.commit();
    	
    	// If SpriteBackup has launched from a scheduled or remote intent
	    // it terminates. If not, it should stay and refresh the footer.
    	if(BackupIntentReader.isScheduled(getIntent()) || BackupIntentReader.isRemote(getIntent())) {
    		logger.finest("Not Launch from main screen finish activity");
    		finish();
    	}
    	else {
    		logger.finest("Launch from main screen stay where we are, refresh footer");
	    	// Staying builds the home screen if it does not exist yet, then shows the current
	    	// footer.
	    	refreshFooter();
    	}
	    
    }
    
    /**
     * A null licenseManager counts as licensed. Otherwise LICENSE_REPLY is passed to
     * doAuthorisation, and the LICENSE_REPLY case in onActivityResult continues the chain.
     */
    private void isLicensed() {
    	logger.info("Is application licensed?");
        if(licenseManager != null && !licenseManager.isAuthorised(this)) {
            licenseManager.doAuthorisation(this, LICENSE_REPLY);
            logger.info("No"); 
        }
        else {
            logger.info("Yes");
            postGuiceLoad();
        }
    }
    
    private void isEulaAccepted() {
    	// Only scheduledRun skips the check; a remote launch goes through the EULA check like a
    	// user launch.
    	if (!scheduledRun) {
    		logger.info("Has EULA been accepted?");
    		SharedPreferences prefs = getSharedPreferences("belvirix.backup", Context.MODE_PRIVATE);
    		SharedPreferences.Editor editPrefs = prefs.edit();
    		String acceptedEula = prefs.getString("eula", "");

    		if (acceptedEula.equals("")) {
    			logger.info("No");
    			// The shown flag is written before the EULA activity starts. Acceptance itself is
    			// judged only by a non-empty "eula" string.
    			editPrefs.putBoolean(HAS_EULA_SHOWN, true);
    			editPrefs.commit();
    			startActivityForResult(new Intent(getApplicationContext(),
    					EulaActivity.class).addFlags(
    					Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
    					EULA_REPLY);
    		} else {
    			logger.info("Yes");
    			loadGuice();
    		}
    	} else {
    		logger.finest("Scheduled or remote backup, skipping EULA");
    		loadGuice();
    	}
    }        
    
    /**
     * Builds each managed dialog the first time its id is shown; onPrepareDialog then updates it
     * on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        
        switch(id) {
	        case DIALOG_STORAGE_CARD_MISSING:
	             builder = new AlertDialog.Builder(this);
	             builder.setMessage(getString(R.string.home_dialog_no_storage_card))
	                    .setTitle(getString(R.string.home_dialog_no_storage_card_title))
	                    .setIcon(android.R.drawable.ic_dialog_alert)
	                    .setCancelable(false)
	                    .setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                            dialog.dismiss();
	                        }
	                    });
	             dialog = builder.create();
	            break;
	            
            // Cancelling the wait stops the connection helper, posts the generic schedule failure
            // and ends the run; exceptions here are only logged.
            case DIALOG_WAITING_FOR_CONNECTION:
            	builder = new AlertDialog.Builder(this);
            	LayoutInflater inflator = getLayoutInflater().cloneInContext(this);
            	View view = inflator.inflate(R.layout.dialog_waiting_for_network, null);
            	builder.setView(view);
                builder.setCancelable(true);
                
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                    	try {
    	            		networkConnectionHelper.cancel(false);
    	            		
    	            		// RESULT_CODE_FAIL_UNKNOWN has no specific case in setScheduleFailNotification, so the
    	            		// generic error message is shown.
    	            		setScheduleFailNotification(ProgressActivity.RESULT_CODE_FAIL_UNKNOWN);
    			            terminateSchedule();
                    	} catch(Exception ex) {
                    		logger.log(Level.SEVERE, "onCancel exception:", ex);
                    	}
                    }            	
                });
                
                dialog = builder.create();
            	break;
            
            // Shows the installed versionName, or a fallback text if the package lookup fails.
            case DIALOG_ABOUT:
                builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.dialog_about, (ViewGroup)findViewById(R.id.dialog_about_root));
                TextView versionTextView = (TextView) layout.findViewById(R.id.about_app_version_number);
                
                PackageManager manager = getPackageManager();
        		try {
        			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
        			versionTextView.setText(getString(R.string.about_version) + " " + info.versionName);
        		} catch (PackageManager.NameNotFoundException e) {
        			versionTextView.setText(getString(R.string.dialog_about_version_not_found));
        		}
                
                builder.setView(layout);
                builder.setTitle(getString(R.string.about_title));
                builder.setPositiveButton(getString(R.string.general_ok), null);

                dialog = builder.create();
                break;
                
	        case DIALOG_UPDATE_CHECKING:
	        	ProgressDialog pd = new ProgressDialog(this);
	            pd.setIndeterminate(true);
	            pd.setMessage(getString(R.string.prefs_check_for_update_dialog_checking));
	            dialog = pd;
	            break;
	            
	        case DIALOG_STORAGE_CARD_FULL:
	            builder = new AlertDialog.Builder(this);
	            builder.setMessage(getString(R.string.error_storage_card_not_enough_disk_space))
	                   .setTitle(getString(R.string.error_storage_card_could_not_be_accessed))
	                   .setIcon(android.R.drawable.ic_dialog_alert)
	                   .setCancelable(false)
	                   .setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int id) {
	                           dialog.dismiss();
	                       }
	                   });
	            dialog = builder.create();
	            break;
	            
	        case DIALOG_DEVICE_STORAGE_FULL:
	            builder = new AlertDialog.Builder(this);
	            builder.setMessage(getString(R.string.error_device_not_enough_disk_space))
	                   .setTitle(getString(R.string.restore_file_warning_title))
	                   .setIcon(android.R.drawable.ic_dialog_alert)
	                   .setCancelable(false)
	                   .setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int id) {
	                           dialog.dismiss();
	                       }
	                   });
	            dialog = builder.create();
	            break;
	            
	        case DIALOG_DEVICE_DIR_MISSING:
	            builder = new AlertDialog.Builder(this);
	            builder.setMessage(getString(R.string.location_contact_fail_message))
	                   .setTitle(getString(R.string.restore_file_warning_title))
	                   .setIcon(android.R.drawable.ic_dialog_alert)
	                   .setCancelable(false)
	                   .setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int id) {
	                           dialog.dismiss();
	                       }
	                   });
	            dialog = builder.create();
	            break;
	            
        	// Send loads, sends and then clears the stored problem report. If sending throws
        	// IOException, the clear is skipped and the report is offered again on the next
        	// onResume. "No thanks" only clears the report.
        	case DIALOG_SEND_BUG_REPORT:
 	
            builder = new AlertDialog.Builder(SpriteBackup.this);
            builder.setTitle(getString(R.string.operation_complete_fail_details_send_email_fail_title));
            builder.setMessage(getString(R.string.operation_complete_fail_details_send_email_fail_message_startup));
            builder.setPositiveButton(getString(R.string.operation_complete_fail_details_send), new DialogInterface.OnClickListener(){
            	public void onClick(DialogInterface dialog, int which){
            		try {
            			XmlProblemReport problemReport = new XmlProblemReport(SpriteBackup.this);
            			problemReport.loadAndSend(getString(R.string.operation_complete_fail_details_send_email_fail_title));
            			XmlProblemReport.clearProblemReport(SpriteBackup.this);
            		} catch (IOException e) {
            			logger.log(Level.SEVERE, "Failed to send problem report", e);
            		}
            	}
            });
            
            builder.setNegativeButton(getString(R.string.dialog_send_bug_report_no_thanks), new DialogInterface.OnClickListener(){
            	public void onClick(DialogInterface dialog, int which){
            		XmlProblemReport.clearProblemReport(SpriteBackup.this);
            	}
            });
       
            dialog = builder.create();
            break;

	        default:
	        	logger.log(Level.SEVERE, "Unknown dialog attempting to be created with an id of " + id);
	        	dialog = null;
	        	break;
        }
        
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch(id) {
            // Formats the remaining wait as mm:ss. For 120000 ms, t = 120, seconds "0" pads to
            // "00" and minutes "2" pads to "02", giving "02:00". Whole hours are dropped by %
            // 3600, so 3725 s shows as 02:05.
            case DIALOG_WAITING_FOR_CONNECTION:
            	TextView text = (TextView)dialog.findViewById(R.id.authentication_time);
            	long t = (this.connectionWaitTimeRemaining / 1000);
            	String seconds = Integer.toString((int)(t % 60));
            	String minutes = Integer.toString((int)((t % 3600) / 60));
            	
            	// Both values are below 60 and so have at most two digits; the first pass pads
            	// them and the second pass changes nothing.
            	for (int i=0; i<2; i++) {
	            	if(seconds.length() < 2)
	                    seconds = "0" + seconds;
	            	if(minutes.length() < 2)
	                    minutes = "0" + minutes;
            	}
            	
            	text.setText(minutes + ":" + seconds);
            	break;
        }
    }
    
    private void launchBackup() {
        try {
    	    // The operation type is recorded before the view factory starts the backup. Any
    	    // failure shows the unexpected-error screen.
    	    operationContext.operationChoosen(OperationType.Backup);
    	    viewFactory.backup();
        } catch(Exception e) { 
            logger.log(Level.SEVERE, "Error during backup launch", e);
            DisplayUnexpectedError.show(this, true);
        }
    }
    
    private void launchRestore() {
        try {
        	// Restore and scheduling open the same location selection screen; only the operation
        	// type recorded in the context tells them apart.
        	operationContext.operationChoosen(OperationType.Restore);
            startActivity(new Intent(getApplicationContext(),
            		LocationSelectionActivity.class));
        } catch(Exception e) {
            logger.log(Level.SEVERE, "Error during restore launch", e);
            DisplayUnexpectedError.show(this, true);
        }
    }
    
    private void launchSchedule() {
        try {
        	operationContext.operationChoosen(OperationType.ScheduledBackup);
        	startActivity(new Intent(getApplicationContext(), LocationSelectionActivity.class));
        } catch(Exception e) {
            logger.log(Level.SEVERE, "Error during schedule launch", e);
            DisplayUnexpectedError.show(this, true);
        }
    }
    
    @Override
    public GuiceApplication getGuiceApplication() {
        // Assumes the application object is a GuiceApplication; any other application class makes
        // this cast throw ClassCastException.
        return (GuiceApplication)getApplication();
    }
    
    /**
     * Refresh the footer, setting up the home screen first if it
     * hasn't been built yet.
     */
    private void refreshFooter() {
    	// A new footer is made on each refresh, from the injected schedule manager and path
    	// server.
    	footer = new StatusFooter(scheduleManager, pathServer);
		
		if(viewFactory == null)
			setupUi();
		
		viewFactory.refreshFooter(footer);
    }
    
    private void postGuiceLoad() {
        // Injects again even if an earlier step already did, because LICENSE_REPLY can jump
        // straight here.
        getGuiceApplication().getInjector().injectMembers(this);
        footer = new StatusFooter(scheduleManager, pathServer);
        
        // If the operation has been triggered by a scheduled intent
        // the app actively initiates the operation here.
        if(scheduledRun) {
            // A scheduled launch that finds an operation running reattaches to a scheduled backup.
            // A running restore posts the generic failure notification and shows the restore's
            // progress without ending this run. Any other running operation posts the failure
            // notification and ends the run.
            if(operationContext.inProgress()) {
            	
            	if(operationContext.getCurrentOperationType() == OperationType.ScheduledBackup) {
            		
	            	logger.info("Scheduled backup in progress, reattach");
	
	            	// In a circumstance where a backup intent is triggered whilst the backup is in progress
	            	// want to reattach to the progress window.
	            	getIntent().setClass(this, ProgressActivity.class);
	                startActivityForResult(getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
	                                       SCHEDULE_REPLY);
	            	return;
	            	
            	} else if(operationContext.getCurrentOperationType() == OperationType.Restore) {
		    		logger.log(Level.WARNING, "Another operation is in progress, abort the scheduled backup");
		    		setScheduleFailNotification(ProgressActivity.RESULT_CODE_FAIL_UNKNOWN);
		    		
		    		Intent intent = new Intent(this, ProgressActivity.class);
	            	startActivity(intent);
	            	return;
            	} else {
            		logger.log(Level.WARNING, "Another operation is in progress, abort the scheduled backup");
            		setScheduleFailNotification(ProgressActivity.RESULT_CODE_FAIL_UNKNOWN);
            		
            		// Do not finish what you started
		            terminateSchedule();
		            
		            return;
            	}
            }
            
            // Runs the backup at most once per instance; when it has already started, control
            // falls through and, because scheduledRun is still true, the home screen is not built.
            if(!scheduledComplete) {
            	
            	// If operation hasn't already been completed
	            scheduledComplete = true;

	            // Ensure we get the next backup scheduled before kicking off the backup
	            long gmtNext = scheduleManager.reschedule();
	            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	            logger.info("Rescheduled next backup for " + formatter.format(new Date(gmtNext)));
		    	
		    	try {
			        operationContext.operationChoosen(OperationType.ScheduledBackup);
			        getIntent().setClass(this, ProgressActivity.class);
			        // The result comes back through the SCHEDULE_REPLY case.
			        startActivityForResult(getIntent(), SCHEDULE_REPLY);
		    	} catch(Exception ex) {
		    		logger.log(Level.SEVERE, "Failed to run scheduled backup", ex);
		    		setScheduleFailNotification(ProgressActivity.RESULT_CODE_FAIL_UNKNOWN);
		    		
		    		// Do not finish what you started
		            terminateSchedule();
		    	}
		    	
		        return;
            }
        }
        
        // A remote request is handed on once: a delete is done here, a backup or restore runs
        // in the progress screen, and the result broadcasts answer the calling app.
        if(remoteRun) {
        	// The request is forwarded only once. The method returns on every remote pass, so the
        	// home screen is never built for a remote launch.
        	if(!remoteComplete) {
        		remoteComplete = true;
        		// A delete is done here and the run ends at once; a backup or restore goes to the
        		// progress screen and ends in the REMOTE_REPLY case.
        		if(SpriteBackupIntent.ACTION_DELETE.equals(getIntent().getAction())) {
        			deleteRemotely();
        			terminateSchedule();
        		} else {
        			Intent i = getIntent();
        			i.setClass(this, ProgressActivity.class);
        			// Clears the flags carried by the incoming intent before it is reused for the
        			// progress screen.
        			i.setFlags(0);
        			startActivityForResult(i, REMOTE_REPLY);
        		}
        	}
        	return;
        }

        // A user launch while a scheduled backup runs shows that backup's progress instead of the
        // home screen, with isScheduled added to the intent.
        if(operationContext.inProgress() &&
       		operationContext.getCurrentOperationType() == OperationType.ScheduledBackup) {
        		
        	// A scheduled backup is already in progress so show its
        	// progress rather than the home screen.
            Intent i = getIntent();
            i.setClass(this, ProgressActivity.class);
            i.setFlags(0);
            i.putExtra("isScheduled", true);
            startActivityForResult(i, SCHEDULE_REPLY);
        }
        else {
        	
        	try {
            	// Display the home screen unless this is a scheduled run
            	if(!scheduledRun) {
            		setupUi();
            		viewFactory.refreshFooter(footer);
            	}
        	} catch(Exception e) {
        		processUnknownFailure(e, "Error during home screen generation");
        	}
        }
    }

    /**
     * Removes the backup file named by the DELETE request from its location, as the file list's
     * Delete does, and answers with the COMPLETION broadcast.
     */
    private void deleteRemotely() {
    	Intent result;
    	try {
    		// The location comes from the intent. The backup file is looked up by the name extra
    		// only when the location was found.
    		IOperationLocation location = locationManager.getLocation(BackupIntentReader.getLocation(getIntent()));
    		ImageFileInfo file = location == null ? null
    				: BackupIntentReader.findBackupFile(location, getIntent().getStringExtra(SpriteBackupIntent.EXTRA_BACKUP_FILE));
    		// A missing location reports FAILURE_LOCATION_SELECTION_INVALID; a found location with
    		// no matching file reports FAILURE_FILE_NOT_FOUND.
    		if(location == null || file == null) {
    			result = SpriteBackupIntent.newCompletionIntent(null, SpriteBackupIntent.RESULT_FAILED);
    			SpriteBackupIntent.setFailureCode(result, location == null ? SpriteBackupIntent.FAILURE_LOCATION_SELECTION_INVALID
    					: SpriteBackupIntent.FAILURE_FILE_NOT_FOUND);
    		} else {
    			location.removeEntry(file);
    			result = SpriteBackupIntent.newCompletionIntent(null, SpriteBackupIntent.RESULT_COMPLETE);
    		}
    	} catch(Exception e) {
    		// Any exception, including one from removeEntry, reports FAILURE_GENERAL.
    		logger.log(Level.SEVERE, "Remote delete failed", e);
    		result = SpriteBackupIntent.newCompletionIntent(null, SpriteBackupIntent.RESULT_FAILED);
    		SpriteBackupIntent.setFailureCode(result, SpriteBackupIntent.FAILURE_GENERAL);
    	}
    	// Each path builds a result intent, so one completion broadcast follows every delete
    	// request.
    	sendBroadcast(result);
    }

    /**
     * Remote launches do not set scheduledRun, so they take the error-screen branch like a user
     * launch.
     */
    private void processUnknownFailure(Exception e, String error) {
        logger.log(Level.SEVERE, error, e);
        
        if(scheduledRun) {
    		setScheduleFailNotification(ProgressActivity.RESULT_CODE_FAIL_UNKNOWN);
    		
	        // Do not finish what you started
	        terminateSchedule();
        } else {
        	logger.log(Level.SEVERE, "Error during home screen generation", e);
            DisplayUnexpectedError.show(this, true);
	    }
    }
    
    public static void acquireStaticLock(Context context) {
        // getLock creates the lock on first use, so acquiring works before any release has
        // happened.
        getLock(context).acquire();
    }

    private static void releaseStaticLock(Context context) {
        // Releases only when the lock exists and is held, so calling this with nothing acquired
        // does nothing.
        if (checkLockStatic())
    	    getLock(context).release();
    }

    private static synchronized boolean checkLockStatic() {   	
    		return lockStatic != null && lockStatic.isAcquired();   	
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one lock.
     */
    private static synchronized WakeLock getLock(Context context) {
    	if (lockStatic == null) {
			PowerStateManager powerManager = new PowerStateManager();
			
			lockStatic = powerManager.createWakeLock(context, "SpriteStaticLock");
    	}
    	return lockStatic;   	
    }
    
    /** Check for when there isn't enough room to work in */
    public static boolean isDeviceFull() {
    	// Starts as full, so an exception while reading /data also reports the device as full.
    	boolean memoryFull=true;
    	try {
	    	StatFs fs = new StatFs("/data");
	    	long blockSize = fs.getBlockSize();
	    	// The threshold is 15 * 1024 * 1024 = 15,728,640 bytes; with 4096-byte blocks that
	    	// needs at least 3840 free blocks. The product is taken in long because blockSize is
	    	// long.
	    	long availableBlocks = fs.getFreeBlocks();
	    	
	    	// Need free blocks and at least 15MB of free space
	    	if(availableBlocks != 0 && blockSize * availableBlocks >= 15 * 1024 * 1024)
	    		memoryFull = false;
	    	
    	} catch (Exception e) {
    		logger.log(Level.SEVERE,"Error Occurred",e);
    	}
    	
    	return memoryFull;
    }
    
    protected void onPause() {
        super.onPause();
    }
    
    protected void onResume() {
        // operationContext may still be null here because injection has not run yet on the first
        // resume.
        logger.finest("SpriteBackup.onResume() ====> " + (operationContext != null ?operationContext.getCurrentState() : "null context"));
        super.onResume();
        
        // After a cancelled EULA or licence, every resume finishes instead of reloading.
        if(finishing)
        {
        	logger.info("Finishing app during onResume()");
            finish();
        }else{
        	// Nothing is done for the boot backup prompt launch mode
        	if(launchMode == null || !launchMode.equals("isBootBackupPrompt")){
            	// An existing problem report is offered before the load chain reruns. Each resume
            	// reruns that chain, and the complete flags stop operations from restarting.
            	if(XmlProblemReport.problemReportExists(this) )
            		showDialog(DIALOG_SEND_BUG_REPORT);
        		this.loadGuice();
        		logger.finest("SpriteBackup.onResume() ====> " + (operationContext != null ?operationContext.getCurrentState() : "null context"));
        	}
        }
    }
    
    public void onStop() {
    	super.onStop();
    	
    	EasyTracker.getInstance().activityStop(this);
    	
    	// Only while no scheduled or remote run is active is the main-screen flag reset to false,
    	// undoing the onStart mark.
    	if ("".equals(prefs.getString(LAUNCHMODE, ""))) {
    		logger.finest("onStop() not launch from schedule or remote set launch from main screen: false");
    		editor.putBoolean(IS_SCHEDULE_LAUNCH_FROM_MAIN_SCREEN, false);
    		editor.putString(LAUNCHMODE, "");
    		editor.commit();
    	}
    }
    
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * Menu ids come from MenuBuilder and are matched again in onOptionsItemSelected.
     */
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
        // Settings
        menu.add(0, MenuBuilder.SETTINGS, 0, R.string.menu_settings)
                .setIcon(android.R.drawable.ic_menu_preferences);
        // Help
        menu.add(0, MenuBuilder.HELP, 0, R.string.menu_help)
                .setIcon(android.R.drawable.ic_menu_help);
        // About
        menu.add(0, MenuBuilder.ABOUT, 0, R.string.menu_about)
                .setIcon(android.R.drawable.ic_menu_info_details);

        return true;
    }

    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown ids return false so the framework can handle them. Any exception shows the error
        // screen and also returns false.
        boolean handled = true;
        
        MenuBuilder builder = new MenuBuilder();
        
        try {
            switch (item.getItemId()) {
                
	            case MenuBuilder.SETTINGS:
            		startActivity(new Intent(this, PreferencesActivity.class));
            		break;
            	
	            case MenuBuilder.HELP:
	            	builder.menuItemSelected(this, item);
	                break;
	            
	            case MenuBuilder.ABOUT:
	            	showDialog(DIALOG_ABOUT);
	            	break;
            	
	            default:
	                handled = false;
	                break;
	        }
        } catch (Exception e) {
        	logger.log(Level.SEVERE, "Error processing menu", e);
        	DisplayUnexpectedError.show(this, false);
        	
        	handled = false;
        }
        
        
        return handled;
    }

}
