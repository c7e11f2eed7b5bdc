/*
 * Starts a backup whose encryption is chosen from the app's encryption settings and from whether
 * the current location needs the network, then records the start with the audit manager. The two
 * key-encryption flags are read once at construction, so an existing instance keeps the values it
 * was built with. An index is built only when the context neither has one nor is already making
 * one, and location setup completes at once.
 */
package com.belvirix.backup.progress;

import android.app.Activity;
import android.content.Context;

import com.belvirix.backup.R;
import com.belvirix.backup.audit.IOperationAuditManager;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationProgressEvent;
import com.belvirix.backup.engine.config.EngineConfig;
import com.belvirix.backup.location.OperationLocationCompleteBase;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.profile.Profile;
import com.belvirix.backup.settings.EncryptionManager;
import com.belvirix.backup.ui.ScreenManager;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;
import com.belvirix.operationcontext.OperationType;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;

public class OperationBackupProgress implements IOperationProgress {
	private static Logger logger = Logger.getLogger(OperationBackupProgress.class.getName());
	
	/**
	 * Whether a backup to a location that needs the network is encrypted with the stored key; it
	 * decides that case whatever the password setting is.
	 */
	private final boolean useKeyEncryptionRemote;
	/**
	 * Whether a backup to a local location is key-encrypted; consulted only when password
	 * encryption is off.
	 */
	private final boolean useKeyEncryptionLocal;
	
	@Inject
	public OperationBackupProgress(EngineConfig engineConfig, Profile profile) {
		this.useKeyEncryptionRemote = engineConfig.useKeyEncryptionOnRemoteBackup();
		this.useKeyEncryptionLocal = profile.useKeyEncryptionOnLocalBackup();
	}
	
	@Override
	public void startOperation(Context context, IOperationContext operationContext, IOperationAuditManager operationAuditManager, boolean isCompressed, OperationProgressEvent progress, OperationCompleteEvent complete) throws Exception {
		EncryptionManager em = new EncryptionManager(context);
		EncType encType = null;

		// A network location gives Key or None from the remote flag alone. A local one gives
		// Password when password encryption is on, else Key or None from the local flag. For
		// example, password on with a network location and the remote flag false gives None.
		if (em.isPasswordEncryptionEnabled()) {
			if (operationContext.getCurrentLocation().requiresNetwork())
				encType = useKeyEncryptionRemote ? EncType.Key : EncType.None;
			else {
				encType = EncType.Password;
			}
		} else {
			if (operationContext.getCurrentLocation().requiresNetwork()) {
				encType = useKeyEncryptionRemote ? EncType.Key : EncType.None;
			} else {
				encType = useKeyEncryptionLocal ? EncType.Key : EncType.None;
			}		
		}
		
		// Every branch above assigns encType, so exactly one start call runs.
		switch (encType) {
		case Key:
    		logger.log(Level.INFO, "Starting backup encryption (key)");
    		operationContext.startBackupWithEncryption(em.getSalt(), em.getKey(), progress, complete);
			break;
		case Password:
    		logger.log(Level.INFO, "Starting backup encryption (password)");
    		operationContext.startBackupWithEncryption(em.getSalt(), em.getPassword(), progress, complete);
			break;
		case None:
    		logger.log(Level.INFO, "Starting backup (no encryption)");
    		operationContext.startBackup(progress, complete);
			break;
		}
		
		// The audit entry is written after the start call returns, so an exception from starting
		// skips it.
		operationAuditManager.operationStarted(
				OperationType.Backup, 
				operationContext.getCurrentImageFileInfo(), 
				operationContext.getCurrentLocation(), 
				operationContext.getCurrentIndex());
	}
	
	@Override
	public void buildIndex(IOperationContext operationContext, IIndexComplete indexComplete) throws Exception {
		
		// Only build an index if one is not already available.
	    if (operationContext.isIndexAvailable() == false && operationContext.isIndexing() == false) {    	
	    	operationContext.buildIndex(indexComplete);
	    }
	}
	
	@Override
	public String getSubtitle(Activity activity) {
		return activity.getString(R.string.progress_subtitle_backing_up);
	}

	/**
	 * Percentages use long integer division, so 45 of 200 shows 22 and is never rounded up; total
	 * must be non-zero once progress is known, or the division throws ArithmeticException. The
	 * LDPI_SCREEN case shows just the number and a percent sign, or an empty string while progress
	 * is -1; other cases put the number in place of the %percentage marker in the localised text.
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
	 * No location setup is needed; the callback completes synchronously before this method
	 * returns.
	 */
	@Override
	public void initaliseOperation(IOperationContext operationContext, OperationLocationType locationType, OperationLocationCompleteBase initialiseComplete) {
		initialiseComplete.complete();
	}
	
	@Override
	public void setFilename(String filename) {
	}

	@Override
	public void setPassword(String password) {
	}
	
	private enum EncType { Key, Password, None };
}
