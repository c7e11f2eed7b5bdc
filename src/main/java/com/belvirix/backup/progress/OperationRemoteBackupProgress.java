/*
 * Prepares and starts a backup to a location chosen by type, writing a new image file named from
 * the value given to setFilename. buildIndex creates the image file info, initialises the location
 * and then the context with it, and always builds a fresh index. startOperation starts the backup,
 * encrypting only in one case using the inherited password, and records it in the audit as a
 * remote backup.
 */
package com.belvirix.backup.progress;

import android.app.Activity;
import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.R;
import com.belvirix.backup.audit.IOperationAuditManager;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationProgressEvent;
import com.belvirix.backup.location.IOperationLocationManager;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.OperationLocationCompleteBase;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.settings.EncryptionManager;
import com.belvirix.backup.ui.ScreenManager;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;
import com.belvirix.operationcontext.OperationType;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to perform a remote backup. 
 */
public class OperationRemoteBackupProgress extends OperationRemoteProgress implements IOperationProgress {
	private static Logger logger = Logger.getLogger(OperationRemoteBackupProgress.class.getName());
	/**
	 * Name given through setFilename; getFilename may rewrite it in place by dropping its last
	 * four characters.
	 */
	private String filename = null;
	private IOperationLocationManager locationManager;

	@Inject
	public OperationRemoteBackupProgress(IOperationLocationManager locationManager) {
		this.locationManager = locationManager;
	}

	/**
	 * Only a non-empty password on a location that does not need the network gives an encrypted
	 * backup, using that password with the salt from EncryptionManager. A password with a network
	 * location is ignored and the backup is plain.
	 */
	@Override
	public void startOperation(Context context, IOperationContext operationContext, IOperationAuditManager operationAuditManager,  boolean isCompressed, OperationProgressEvent progress, OperationCompleteEvent complete) throws Exception  {
		if (this.password == null || this.password.length() <= 0) {
			logger.log(Level.INFO, "Starting remote backup with no encryption to file " + operationContext.getCurrentImageFileInfo().getLocationId());
			operationContext.startBackup(progress, complete);
		} else {
			if (operationContext.getCurrentLocation().requiresNetwork()) {
				logger.log(Level.INFO, "Starting backup with no encryption");
				operationContext.startBackup(progress, complete);
			} else {
				logger.log(Level.INFO, "Starting backup with custom encryption");
				EncryptionManager encryptionManager = new EncryptionManager(context);
				operationContext.startBackupWithEncryption(encryptionManager.getSalt(), password, progress, complete);
			}			
		}

		operationAuditManager.operationStarted(
				OperationType.RemoteBackup, 
				operationContext.getCurrentImageFileInfo(), 
				operationContext.getCurrentLocation(), 
				operationContext.getCurrentIndex());
	}
	
	@Override
	public void buildIndex(IOperationContext operationContext, IIndexComplete indexComplete) throws Exception {
		// getFilename runs first and can throw IOException before the location or context is
		// touched. Unlike OperationBackupProgress, the index is rebuilt even if one exists.
		ImageFileInfo imageFileInfo = ImageFileInfo.createNew(getFilename(), isFileInScheduledFolder());

		operationContext.getCurrentLocation().initialiseBackup(imageFileInfo);

		operationContext.initialiseBackup(imageFileInfo);	
		
	    operationContext.buildIndex(indexComplete);
	}

	/**
	 * True only for a non-empty name containing /scheduled; null or empty gives false.
	 */
	private boolean isFileInScheduledFolder() {
		return (filename != null && !filename.equals("") && filename.contains("/scheduled"));
	}

	/**
	 * A null or empty name becomes remote_backup, and a name containing the platform path
	 * separator is rejected. Otherwise, if it is over four characters and contains .sbf anywhere,
	 * its last four characters are dropped and the field is updated. So photos.sbf becomes photos
	 * and a second call leaves photos as it is, while a.sbf.old becomes a.sbf.
	 */
	private String getFilename() throws IOException {
		String filename;
		
		if (this.filename == null || this.filename.equals("")) {
			filename = "remote_backup";
		} else {
			if (this.filename.contains(File.separator)) {
				throw new IOException("filename cannot contain a path");
			}
			
			if (this.filename.length() > 4 && this.filename.contains(".sbf")) {
				this.filename = this.filename.substring(0, this.filename.length() - 4);
			}
			
			filename = this.filename;
		}

		return filename;
	}
	
	@Override
	public String getSubtitle(Activity activity) {
		return activity.getString(R.string.progress_subtitle_backing_up);
	}

	/**
	 * Whole-number percentage from long division, so 999 of 1000 shows 99; an empty string on
	 * LDPI_SCREEN while progress is -1.
	 */
	@Override
	public String getProgressText(Activity activity, Long progress, Long total) {
		ScreenManager screenManager = new ScreenManager();
		
		StringBuilder reply = new StringBuilder();

		// A progress of -1 means the progress is not known yet.
		switch (screenManager.getScreenSize(activity)) {
			case ScreenManager.LDPI_SCREEN:
				if (progress != -1L) {
					Long value = (progress * 100 / total);
					reply.append(Long.toString(value));
					reply.append("%");
				}
				break;
			default:
				if (progress == -1L) {
					reply.append(activity.getString(R.string.progress_subtitle_pending));
				} else {
					String percentage = activity.getString(R.string.progress_subtitle_processing);
					reply.append(percentage.replace("%percentage", Long.toString(progress * 100 / total)));			
				}
				
				break;
        }

		return reply.toString();
	}

	/**
	 * The location is looked up by type and handed to the context with the callback; a failed
	 * lookup propagates as OperationLocationException.
	 */
	@Override
	public void initaliseOperation(IOperationContext operationContext, OperationLocationType locationType, OperationLocationCompleteBase initialiseComplete) throws OperationLocationException {
		operationContext.locationChoosen(locationManager.getLocation(locationType), initialiseComplete);
	}
	
	@Override
	public void setFilename(String filename) {
		this.filename = filename;		
	}
}
