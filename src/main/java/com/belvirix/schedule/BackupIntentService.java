/*
 * Runs a scheduled backup as a background service: on start it waits for the Guice container to
 * load, or uses it at once if already loaded, then reschedules the next run, opens an audit
 * session and loads the index. When the index is ready it starts a backup, encrypted or plain,
 * under a timestamped file name. Progress events log category changes, and the completion event
 * records success or failure in the audit. Each error path and the completion handler release the
 * static wake lock and stop the service, while a notification-animation thread runs from onCreate
 * until it is interrupted.
 */
package com.belvirix.schedule;

import android.content.Intent;
import android.os.IBinder;

import com.google.inject.Injector;
import com.belvirix.backup.R;
import com.belvirix.backup.app.Bootstrapper;
import com.belvirix.backup.app.GuiceContainer;
import com.belvirix.backup.app.IContainerLoaderContext;
import com.belvirix.backup.audit.IOperationAuditManager;
import com.belvirix.backup.categories.CategoryStringFactory;
import com.belvirix.backup.engine.IndexStandaloneFileImageReaderBuilder;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationProgressEvent;
import com.belvirix.backup.engine.OperationProgressEventArgs;
import com.belvirix.backup.engine.OperationResult;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.layout.logs;
import com.belvirix.backup.schedule.ScheduleNotificationAnimation;
import com.belvirix.backup.schedule.ScheduleNotifications;
import com.belvirix.backup.settings.EncryptionManager;
import com.belvirix.controller.controller_fileaccess;
import com.belvirix.guice.AsyncContainerLoader;
import com.belvirix.guice.ContainerLoadProgressEventArgs;
import com.belvirix.guice.IContainerLoadCompleteEvent;
import com.belvirix.guice.IContainerLoadProgressEvent;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;
import com.belvirix.scheduling.IScheduleManager;
import com.belvirix.scheduling.SchedulePrefs;
import com.belvirix.scheduling.WakeupLockIntentService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles Intent calls from the scheduling and runs the backup 
 */
public class BackupIntentService extends WakeupLockIntentService
		implements IContainerLoadProgressEvent, IContainerLoadCompleteEvent, IContainerLoaderContext {
	private static final Logger logger = Logger.getLogger(BackupIntentService.class.getName());
	
	/**
	 * Handed in by the loader through setAsyncContainerLoader; this class only stores and returns
	 * it.
	 */
	private AsyncContainerLoader containerLoader;
	private Thread uiRefresh = null;
	
	/**
	 * Null until onContainerLoadComplete fetches it, which is why finishAfterBackupError checks
	 * for null.
	 */
	private IOperationAuditManager operationAuditManager;
	
	/**
	 * Set in the index callback before the backup starts and read by the completion handler to
	 * size and touch the written file.
	 */
	private String backupFileName;

	@Override
	public void onCreate() {
		super.onCreate();

		//initialise the application
		Bootstrapper bootstrapper = new Bootstrapper();
		bootstrapper.init(getBaseContext(), this);
		
		operationAuditManager = null;
		
        logger.info("BackupIntentService.onCreate() started");
        
		// The animation starts at once and keeps running until displayBackupError, the completion
		// handler or onDestroy interrupts it.
		this.uiRefresh = new Thread(new ScheduleNotificationAnimation(getBaseContext()));
		
		try{
			this.uiRefresh.setPriority(Thread.MAX_PRIORITY);
		}catch(SecurityException | IllegalArgumentException exc){
			// If we can't set the priority high, this is not a critical failure
			// just output a message for debugging
			logger.info("Could not increase ui thread priority");
		}
		this.uiRefresh.start();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
        logger.entering(this.getClass().getName(), "onStart", new Object[] { intent, startId });
    	
        //wait for the guice container to load, and then trigger the backup
    	try {
    		if(!GuiceContainer.isLoaded()){
    			// Loading is asynchronous; this service receives onContainerLoadProgress and
    			// onContainerLoadComplete, and the backup starts from the latter.
    			GuiceContainer.getContainerLoader().beginLoadContainer(this, this);
    		}else{
    			logger.fine("Guice Container already loaded");
    			
    			// Go through onContainerLoadComplete so this path also reschedules and
    			// sets up the audit manager before the backup runs.
    			onContainerLoadComplete(GuiceContainer.getInjector());
    		}
        } catch (Exception exc) {
            // Any failure here, including one thrown from onContainerLoadComplete on the
            // already-loaded path, shows the error notification and ends the service.
            logger.log(Level.SEVERE, "Scheduled Backup Failed", exc);
            
            displayBackupError();
            finishAfterBackupError();
        }

        logger.exiting(this.getClass().getName(), "onStart");
	}

	@Override
	public AsyncContainerLoader getContainerLoader() {
		return containerLoader;
	}
	@Override
	public void setAsyncContainerLoader(AsyncContainerLoader loader) {
		this.containerLoader = loader;
	}

	private void runBackup(){
		// Fetched once and captured by the index callback, so the same context loads the index and
		// starts the backup.
		final IOperationContext operationContext = GuiceContainer.getInjector().getInstance(IOperationContext.class);
			
		try {
			IIndexComplete indexCompleteCallback = new IIndexComplete(){
				@Override
				public void indexComplete(Index index) {
					try{
						// The name is built when the index finishes loading, so its timestamp
						// reflects that moment.
						String fileName = getScheduleFileName(SchedulePrefs.getBaseFileName(BackupIntentService.this));
						backupFileName = fileName;
						
						// Recorded before the backup begins, so the audit has the file name and
						// index even if starting fails.
						operationAuditManager.backupStarted(fileName, index);
						
						EncryptionManager encryptionManager = 
								new EncryptionManager(BackupIntentService.this);


						// The encryption setting chooses between two start calls; both get fresh
						// progress and completion handlers.
						if(encryptionManager.isEncryptionEnabled()) {
							logger.info("Encryption is on");
							operationContext.startBackupWithEncryption(fileName,
									encryptionManager.getSalt(), encryptionManager.getPassword(),
									new OperationProgressEventImplementation(),
									new OperationCompleteEventImplementation());
						} else {
							operationContext.startBackup(fileName,
									new OperationProgressEventImplementation(),
									new OperationCompleteEventImplementation());
						}
					}catch(Exception exc){
						logger.log(Level.SEVERE, "Error during backup", exc);
						
						displayBackupError();
						finishAfterBackupError();
					}
				}
			};
			
			// The backup only begins once indexComplete fires. Exceptions thrown while launching
			// the load are caught below, and those inside the callback by its own handler.
			operationContext.loadIndex(indexCompleteCallback,
					new IndexStandaloneFileImageReaderBuilder(SchedulePrefs.getIndexFileName(this)));
		} catch (Exception exc) {
			logger.log(Level.SEVERE, "Error during backup", exc);
            
            displayBackupError();
            finishAfterBackupError();
		}
	}
	
	private void finishAfterBackupError(){
		// Null when the failure happened before onContainerLoadComplete obtained the audit
		// manager.
		if(operationAuditManager != null){
			operationAuditManager.endSession();
		}
		// Releases the wake lock taken for the scheduled run, so the device is not kept awake
		// after a failure.
		releaseStaticLock(this);
		stopSelf();
	}
	
	/**
	 * Pattern: base + "-yy-MM-dd-" + localized word + "-hh-mma.sbf". Both parts are formatted from
	 * one new Date(). Precision is one minute, so calls made within the same minute produce
	 * the same name.
	 */
	private String getScheduleFileName(String baseFileName)
	{
		StringBuilder fileNameBuilder = new StringBuilder(baseFileName);
		
		// The default locale affects the digits and the AM/PM marker, so names can differ with
		// device language.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());
		// hh is the 12-hour clock and a appends the AM/PM marker, so runs at the same clock time
		// in morning and evening still get different names.
		SimpleDateFormat timeFormat = new SimpleDateFormat("hh-mma", Locale.getDefault());
				
		Date now = new Date();
		fileNameBuilder.append("-");
		fileNameBuilder.append(dateFormat.format(now));
		fileNameBuilder.append("-" + getString(R.string.backup_schedule_filename_at) + "-");
		fileNameBuilder.append(timeFormat.format(now));
		fileNameBuilder.append(".sbf");
				
		return fileNameBuilder.toString();
	}

	@Override
	public void onContainerLoadProgress(ContainerLoadProgressEventArgs args) {
	}

	@Override
	public void onContainerLoadComplete(Injector injector) {
		// If this fires before the container is ready, the exception reaches the caller; on the
		// already-loaded path that is onStart's handler.
		boolean containerLoadResult = GuiceContainer.isLoaded();
		
		if(!containerLoadResult){
			throw new IllegalStateException("onContainerLoadComplete() fired with container not loaded!");
		}else{
			logger.info("Finished loading Guice container");
		}
		
		// Schedule the next backup
		IScheduleManager scheduleManager = GuiceContainer.getInjector().getInstance(IScheduleManager.class);
        // Rescheduling happens before the backup runs, so the next run stays scheduled even if
        // this one fails.
        long next = scheduleManager.reschedule();
        
        // The value from reschedule is used as epoch milliseconds for this log line.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        logger.info("Rescheduled next backup for " + formatter.format(new Date(next)));

        // Must be set before runBackup, because the index callback and completion handler call it
        // without null checks.
        operationAuditManager = GuiceContainer.getInjector().getInstance(IOperationAuditManager.class);
        operationAuditManager.beginSession();
        
        runBackup();
	}
	
	private void displayBackupError(){
        //Cancel the progress bar at the top of the screen
		this.uiRefresh.interrupt();

        ScheduleNotifications SM = new ScheduleNotifications(getBaseContext());
        SM.displayNotificationWithIntent( false, // autoCancel
				                          android.R.drawable.stat_notify_error, //iconId
				                          R.string.backup_schedule_error_bar_title, //titleBarStringId
				                          R.string.backup_schedule_error_notification_title_bar, //titleStringId,
				                          R.string.backup_schedule_error_notification_message,//messageStringId,
				                          new Intent(getBaseContext(), logs.class));//intent
    
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Only started, never bound, so no binder is returned.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Interrupts the animation thread unless its interrupt flag is already set.
		if(!this.uiRefresh.isInterrupted())
			this.uiRefresh.interrupt();
	}
	
	/**
	 * Shared by every progress handler of this service, so a category message repeated across
	 * events is logged once.
	 */
	private String lastMessage = "";

	private final class OperationProgressEventImplementation implements
			OperationProgressEvent {
		@Override
		public void handle(OperationProgressEventArgs args) {
			//Just catch the category changed events - everything else is irrelevant here
			switch(args.getType()){
			// The message is the localized prefix, a space, the localized category name and "...".
			case Category:
				CategoryStringFactory SF = new CategoryStringFactory(BackupIntentService.this.getBaseContext());
							
				String message = BackupIntentService.this.getString(R.string.backup_progress_prefix) + " " +
						SF.getLocalCategoryString(args.getCategory()) + "...";
				
				//Don't log duplicate messages
				if(!lastMessage.equals(message)) {
					logger.log(Level.INFO, message);
					lastMessage = message;
				}
				
				break;
		}
		
		}
	}
	
	private final class OperationCompleteEventImplementation implements OperationCompleteEvent {
		@Override
		public void handle(OperationResult args) {
			logger.finest("OperationCompleteEvent fired");
			
			// Stops the animation first so it ends even if recording the outcome throws.
			BackupIntentService.this.uiRefresh.interrupt();
		
        	  try{
                  // On failure the audit is told before logging and showing the notification.
                  if(!args.isSuccessfull()) {
                      BackupIntentService.this.operationAuditManager.backupFailed();

                	  if(args.getException() != null){                      	  
                              logger.log(Level.SEVERE, "Error during scheduled backup", args.getException());
                      }else{
                              logger.log(Level.SEVERE, "Unknown error during scheduled backup");
                      }
                      
                      displayBackupError();
                  } else {
                	  controller_fileaccess fileaccess = new controller_fileaccess();
                	  
                	  // Reports the size of the file written under the name used when the
                	  // backup started.
                	  BackupIntentService.this.operationAuditManager.backupSuccess(fileaccess.getRawFileSize(
                  			BackupIntentService.this.getBaseContext(),
                  			BackupIntentService.this.backupFileName));
                  	
                	  //Set file date
                	  fileaccess.refreshModifiedDate(BackupIntentService.this.backupFileName);
                  } 
              
              }catch(Exception exc){
            	  // Errors while recording the outcome are only logged, so the session end, lock
            	  // release and stop below still run.
            	  logger.log(Level.SEVERE, "Unexpected error during scheduled backup completion", exc);
              }

			// Runs on both success and failure, closing the audit session opened in
			// onContainerLoadComplete.
			BackupIntentService.this.operationAuditManager.endSession();
			
        	//Release the wakeup lock held for the backup
        	releaseStaticLock(BackupIntentService.this);
			// Ending the service leads to onDestroy, which interrupts the animation again only if
			// its flag is not already set.
			BackupIntentService.this.stopSelf();
		}
	}

	
	
	
}
