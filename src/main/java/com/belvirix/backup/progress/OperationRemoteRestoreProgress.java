/*
 * Restores a named backup from a location chosen by type. The name given to setFilename is looked
 * up at the current location by buildIndex, which then prepares the context for restore and loads
 * the stored index. startOperation picks the decryption from the image file's own flags rather
 * than from settings, and records the start in the audit as a Restore.
 */
package com.belvirix.backup.progress;

import android.app.Activity;
import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.R;
import com.belvirix.backup.audit.IOperationAuditManager;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationProgressEvent;
import com.belvirix.backup.intents.BackupIntentReader;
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

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OperationRemoteRestoreProgress extends OperationRemoteProgress implements IOperationProgress {
	private static Logger logger = Logger.getLogger(OperationRemoteRestoreProgress.class.getName());
	
	/**
	 * Backup name looked up by buildIndex; null until setFilename is called.
	 */
	private String filename = null;
	private IOperationLocationManager locationManager;
	
	@Inject
	public OperationRemoteRestoreProgress(IOperationLocationManager locationManager) {
		this.locationManager = locationManager;
	}
	
	@Override
	public void startOperation(Context context, IOperationContext operationContext, IOperationAuditManager operationAuditManager, boolean isCompressed, OperationProgressEvent progress, OperationCompleteEvent complete) throws Exception {
		// The password flag is checked first, so a file flagged both ways is opened with the
		// password. That password is the inherited field set through setPassword, null if never
		// set; the key case uses the key from EncryptionManager, and both cases use its salt.
		if (operationContext.getCurrentImageFileInfo().isEncryptedWithPassword()) {
    		logger.log(Level.INFO, "Starting remote restore of custom encrypted backup");
    		EncryptionManager em = new EncryptionManager(context);
    		operationContext.startRestoreWithEncryption(em.getSalt(), this.password, progress, complete);
    	} else if (operationContext.getCurrentImageFileInfo().isEncryptedWithKey()) {
    		logger.log(Level.INFO, "Starting remote restore of custom encrypted backup (key)");
    		EncryptionManager em = new EncryptionManager(context);
    		operationContext.startRestoreWithEncryption(em.getSalt(), em.getKey(), progress, complete);
    	} else {
    		logger.log(Level.INFO, "Starting remote restore of standard backup");
    		operationContext.startRestore(progress, complete);
    	}
		
		// Recorded as OperationType.Restore, the same type the local restore uses, after the start
		// call returns; an exception from starting skips the entry.
		operationAuditManager.operationStarted(
				OperationType.Restore, 
				operationContext.getCurrentImageFileInfo(), 
				operationContext.getCurrentLocation(), 
				operationContext.getCurrentIndex());	
	}
	
	@Override
	public void buildIndex(IOperationContext operationContext, IIndexComplete indexComplete) throws Exception {
		// The file is the entry the location lists under the given name. The context is
		// initialised with it before its existing index is loaded; no index is built.
		ImageFileInfo imageFileInfo = BackupIntentReader.findBackupFile(operationContext.getCurrentLocation(), filename);
		
		// A null result means the location lists no file of that name.
		if (imageFileInfo == null) {
			throw new IOException("ImageFileInfo cannot be built from the supplied filename (" + filename + ")");
		}
		
		operationContext.initialiseRestore(imageFileInfo);

	    operationContext.loadIndex(indexComplete);
	}

	@Override
	public String getSubtitle(Activity activity) {
		return activity.getString(R.string.progress_subtitle_restoring);
	}

	/**
	 * Percentages are truncated by long division, so 1 of 3 shows 33; LDPI_SCREEN shows nothing
	 * while progress is -1, other cases show the pending text.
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
	 * A failed lookup of the location by type propagates as OperationLocationException; otherwise
	 * the context receives the location together with the callback.
	 */
	@Override
	public void initaliseOperation(IOperationContext operationContext, OperationLocationType locationType, OperationLocationCompleteBase initialiseComplete) throws OperationLocationException {
		operationContext.locationChoosen(locationManager.getLocation(locationType), initialiseComplete);
	}

	/**
	 * Read by buildIndex; if it was never set, the lookup receives null.
	 */
	@Override
	public void setFilename(String filename) {
		this.filename = filename;
	}
}
