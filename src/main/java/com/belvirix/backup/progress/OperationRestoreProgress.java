/*
 * Restores from the context's current image file without choosing a location or a file: setup
 * completes at once and buildIndex only loads the stored index. startOperation picks decryption
 * from the image file's flags, takes the password from the operation context instead of the
 * inherited field, and records the start in the audit as a Restore.
 */
package com.belvirix.backup.progress;

import android.app.Activity;
import android.content.Context;

import com.belvirix.backup.R;
import com.belvirix.backup.audit.IOperationAuditManager;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationProgressEvent;
import com.belvirix.backup.location.OperationLocationCompleteBase;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.settings.EncryptionManager;
import com.belvirix.backup.ui.ScreenManager;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;
import com.belvirix.operationcontext.OperationType;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OperationRestoreProgress extends OperationRemoteProgress implements IOperationProgress {
	private static Logger logger = Logger.getLogger(OperationRestoreProgress.class.getName());
	
	@Override
	public void startOperation(Context context, IOperationContext operationContext, IOperationAuditManager operationAuditManager, boolean isCompressed,  OperationProgressEvent progress, OperationCompleteEvent complete) throws Exception {
		// The password flag wins over the key flag when both are set; both encrypted cases take
		// the salt from EncryptionManager, and the key case also takes its stored key.
		if (operationContext.getCurrentImageFileInfo().isEncryptedWithPassword()) {
    		logger.log(Level.INFO, "Starting restore with encryption");
    		EncryptionManager em = new EncryptionManager(context);
    		operationContext.startRestoreWithEncryption(em.getSalt(), operationContext.getPassword(), progress, complete);
    	} else if (operationContext.getCurrentImageFileInfo().isEncryptedWithKey()) {
    		logger.log(Level.INFO, "Starting remote restore of custom encrypted backup (key)");
    		EncryptionManager em = new EncryptionManager(context);
    		operationContext.startRestoreWithEncryption(em.getSalt(), em.getKey(), progress, complete);
    	} else {
    		logger.log(Level.INFO, "Starting restore with no encryption");
    		operationContext.startRestore(progress, complete);
    	}
		
		// Written after the start call returns, so it is skipped if starting throws.
		operationAuditManager.operationStarted(
				OperationType.Restore, 
				operationContext.getCurrentImageFileInfo(), 
				operationContext.getCurrentLocation(), 
				operationContext.getCurrentIndex());	
	}
	
	/**
	 * Loads the index already stored for the context's image file; unlike the remote restore,
	 * nothing is looked up or initialised first.
	 */
	@Override
	public void buildIndex(IOperationContext operationContext, IIndexComplete indexComplete) throws Exception {
		operationContext.loadIndex(indexComplete);
	}

	@Override
	public String getSubtitle(Activity activity) {
		return activity.getString(R.string.progress_subtitle_restoring);
	}

	/**
	 * Whole-number percentage from long division, so 250 of 1000 shows 25; with total zero and a
	 * known progress the division throws ArithmeticException.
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
	 * Nothing to prepare; the callback completes synchronously before this method returns.
	 */
	@Override
	public void initaliseOperation(IOperationContext operationContext, OperationLocationType locationType, OperationLocationCompleteBase initialiseComplete) {
		initialiseComplete.complete();
	}
	
	@Override
	public void setFilename(String filename) {
	}
}
