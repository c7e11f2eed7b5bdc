/*
 * Runs a backup started by the schedule rather than by the user. The constructor fixes whether key
 * encryption applies to remote and to local backups. startOperation then picks key, password or no
 * encryption from the current location and the password setting, starts the backup on the
 * operation context and records the start with the audit manager. initaliseOperation marks the
 * operation as a scheduled backup and passes the scheduled location to the context. buildIndex,
 * which reads the context's current location, names a time-stamped file, prepares location and
 * context with it and indexes only the scheduled selections.
 */
package com.belvirix.backup.progress;

import android.app.Activity;
import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.R;
import com.belvirix.backup.audit.IOperationAuditManager;
import com.belvirix.backup.engine.OperationCompleteEvent;
import com.belvirix.backup.engine.OperationProgressEvent;
import com.belvirix.backup.engine.config.EngineConfig;
import com.belvirix.backup.location.IOperationLocationManager;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.OperationLocationCompleteBase;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.profile.Profile;
import com.belvirix.backup.scheduling.IScheduleManager;
import com.belvirix.backup.settings.EncryptionManager;
import com.belvirix.backup.ui.ScreenManager;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;
import com.belvirix.operationcontext.OperationType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OperationScheduledBackupProgress implements IOperationProgress {
  private static Logger logger = Logger
      .getLogger(OperationScheduledBackupProgress.class.getName());

  /**
   * The three ways startOperation can start a backup; exactly one is chosen before the switch
   * below acts on it.
   */
  private enum EncType {Key, Password, None};

  private final Context context;

  private IOperationLocationManager locationManager;

  private final IScheduleManager scheduleManager;

  /**
   * Copied once from EngineConfig when constructed, so a later change to that config does not
   * reach this instance.
   */
  private final boolean useKeyEncryptionRemote;

  /**
   * Copied once from the Profile at construction; it only matters for locations that do not
   * require the network.
   */
  private final boolean useKeyEncryptionLocal;

  @Inject
  public OperationScheduledBackupProgress(Context context, IOperationLocationManager locationManager,
      IScheduleManager scheduleManager, EngineConfig engineConfig, Profile profile) {
    this.context = context;
    this.scheduleManager = scheduleManager;
    this.locationManager = locationManager;
    this.useKeyEncryptionRemote = engineConfig.useKeyEncryptionOnRemoteBackup();
    this.useKeyEncryptionLocal = profile.useKeyEncryptionOnLocalBackup();
  }

  @Override
  public void startOperation(Context context, IOperationContext operationContext,
      IOperationAuditManager operationAuditManager, boolean isCompressed,
      OperationProgressEvent onProgress, OperationCompleteEvent onComplete) throws Exception {
    // Built from the context passed to this method, not the injected field; it supplies the salt
    // together with either the key or the password.
    EncryptionManager em = new EncryptionManager(context);

    EncType encType;

    // A network location ignores the password setting: it uses the key when useKeyEncryptionRemote
    // is set, otherwise no encryption. Only a local location with password encryption on uses the
    // password, and a local one without it uses the key when useKeyEncryptionLocal is set. For
    // example, password on and a local location gives Password; password on, a remote location and
    // remote key off gives None.
    if (em.isPasswordEncryptionEnabled()) {
      if (operationContext.getCurrentLocation().requiresNetwork()) {
        if (useKeyEncryptionRemote) {
          encType = EncType.Key;
        } else {
          encType = EncType.None;
        }
      } else {
        encType = EncType.Password;
      }
    } else {
      if (operationContext.getCurrentLocation().requiresNetwork()) {
        if (useKeyEncryptionRemote) {
          encType = EncType.Key;
        } else {
          encType = EncType.None;
        }
      } else {
        if (useKeyEncryptionLocal) {
          encType = EncType.Key;
        } else {
          encType = EncType.None;
        }
      }
    }

    switch (encType) {
      case Key:
        logger.log(Level.INFO, "Starting backup encryption (key)");
        operationContext.startBackupWithEncryption(em.getSalt(), em.getKey(), onProgress, onComplete);
        break;

      case Password:
        logger.log(Level.INFO, "Starting backup encryption (password)");
        operationContext.startBackupWithEncryption(em.getSalt(), em.getPassword(), onProgress, onComplete);
        break;

      case None:
        logger.log(Level.INFO, "Starting backup (no encryption)");
        operationContext.startBackup(onProgress, onComplete);
        break;
    }

    // Recorded after the backup has been started, with the image file, location and index that the
    // context holds at that point.
    operationAuditManager.operationStarted(OperationType.ScheduledBackup,
        operationContext.getCurrentImageFileInfo(), operationContext.getCurrentLocation(),
        operationContext.getCurrentIndex());
  }

  @Override
  public void buildIndex(IOperationContext operationContext, IIndexComplete indexComplete)
      throws Exception {
    // Create schedule file name.
    String fileName = getScheduleFileName(context.getString(R.string.schedule_default_file_name));

    logger.info("New scheduled file name is " + fileName);

    // The true flag marks the image as scheduled; RecentBackupHistory stores the same flag as
    // isScheduled and hands it back to createNew when reading.
    ImageFileInfo imageFileInfo = ImageFileInfo.createNew(fileName, true);

    // The location and then the context are both given the same ImageFileInfo before indexing, so
    // both refer to the file named above.
    operationContext.getCurrentLocation().initialiseBackup(imageFileInfo);

    operationContext.initialiseBackup(imageFileInfo);

    // Only index choosen selections.
    operationContext.buildAndMergeIndex(indexComplete, scheduleManager.getScheduleSelections());
  }

  @Override
  public String getSubtitle(Activity activity) {
    return activity.getString(R.string.progress_subtitle_backing_up);
  }

  /**
   * Left empty, as is setPassword: a scheduled backup names its file in buildIndex and takes its
   * secret from EncryptionManager, so values given to these setters are discarded.
   */
  @Override
  public void setFilename(String filename) {
  }

  @Override
  public void setPassword(String password) {
  }

  /**
   * Appends a dash, the date as two-digit year-month-day, another dash and the 12-hour time as
   * hour-minute with the AM/PM marker, all in the default locale; e.g. base "Backup" at
   * twenty-five past two in the afternoon gives "Backup-YY-MM-DD-02-25PM".
   */
  private String getScheduleFileName(String baseFileName) {

    StringBuilder fileNameBuilder = new StringBuilder(baseFileName);

    SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd", Locale.getDefault());
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh-mma", Locale.getDefault());

    fileNameBuilder.append("-");
    fileNameBuilder.append(dateFormat.format(new Date()));
    fileNameBuilder.append("-");
    fileNameBuilder.append(timeFormat.format(new Date()));

    // Strip any '%' characters from the file name.
    return fileNameBuilder.toString().replaceAll("%", "");
  }

  @Override
  public String getProgressText(Activity activity, Long value, Long max) {
    ScreenManager screenManager = new ScreenManager();

    StringBuilder reply = new StringBuilder();
    // Small screens get a bare percentage; other sizes get the localised text.
    switch (screenManager.getScreenSize(activity)) {
      case ScreenManager.LDPI_SCREEN:
        // A value of -1 means no progress yet: small screens then show nothing and others show the
        // pending text. Otherwise the percentage is value times 100 divided by max in integer
        // division, e.g. 50 of 200 gives 25, shown here as "25%" or put in place of the
        // %percentage token below.
        if (value != -1) {
          Long percentage = (value * 100) / max;
          reply.append(Long.toString(percentage));
          reply.append("%");
        }
        break;
      default:
        if (value == -1) {
          reply.append(activity.getString(R.string.progress_subtitle_pending));
        } else {
          String percentage = activity.getString(R.string.progress_subtitle_processing);
          reply.append(percentage.replace("%percentage", Long.toString((value * 100L) / max)));
        }
    }

    return reply.toString();
  }

  @Override
  public void initaliseOperation(IOperationContext operationContext,
      OperationLocationType location, OperationLocationCompleteBase initialiseComplete)
      throws OperationLocationException {

    // The operation type is set before the location, which comes from the location type held by
    // the schedule manager; initialiseComplete is handed on to locationChoosen, not called here.
    operationContext.operationChoosen(OperationType.ScheduledBackup);
    operationContext.locationChoosen(locationManager.getLocation(scheduleManager
        .getOperationLocationType()), initialiseComplete);
  }
}
