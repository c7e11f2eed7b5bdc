/*
 * Fills footer text views with the two most recent backups from RecentBackupHistory and the next
 * scheduled backup time. Entries are sorted newest first, each shown as a date and a name, or a
 * bracketed schedule label for scheduled backups. Dates follow the system 12/24-hour setting, and
 * Japanese locales use DateTimeFormatFactory.
 */
package com.belvirix.backup.layout;

import android.content.Context;
import android.provider.Settings;
import android.widget.TextView;

import com.belvirix.android.io.PathServer;
import com.belvirix.backup.R;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.OperationLocationException;
import com.belvirix.backup.progress.RecentBackupHistory;
import com.belvirix.backup.scheduling.IScheduleManager;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

public class StatusFooter {
    private static Logger logger = Logger.getLogger(StatusFooter.class.getName());
    
    private final IScheduleManager scheduleManager;
    
    private PathServer pathServer;

    public StatusFooter(IScheduleManager scheduleManager, PathServer pathServer) {
        this.scheduleManager = scheduleManager;
        this.pathServer = pathServer;
    }

    public void getLatestBackups(Context context, TextView line1, TextView line2) throws OperationLocationException {
        RecentBackupHistory recentBackupHistory = new RecentBackupHistory(context);
        List<ImageFileInfo> fileList = recentBackupHistory.getBackupHistory();

        // Sorts by modified date, newest first: dates 200 and 100 compare as -1, so 200 comes
        // first; equal dates return 0 and keep their order.
        Collections.sort(fileList, new Comparator<ImageFileInfo>() {
            public int compare(ImageFileInfo entry1, ImageFileInfo entry2) {
                return entry1.getModifiedDate() < entry2.getModifiedDate() ? 1 : entry1.getModifiedDate() > entry2.getModifiedDate() ? -1 : 0;
            }
        });

        // Both lines are cleared first; line2 is optional and null-checked each time.
        line1.setText("");
        if (line2 != null) {
            line2.setText("");
        }

        if (fileList.size() == 0) {
            logger.info("No backup files found");
            // With no history only line1 gets text, the no-backup message.
            line1.setText(R.string.footer_no_backup_files_found);
        } else {
            line1.setText("");
            if (line2 != null) {
                line2.setText("");
            }

            // The newest entry goes on line1, the second on line2 when given; further entries are
            // not shown.
            if (fileList.size() > 0) {
                ImageFileInfo item = fileList.get(0);
                line1.setText(getRecentFileFormat(context, item.getDisplayName(), item.getModifiedDate(), item.isScheduled()));
            }

            if (fileList.size() > 1) {
                ImageFileInfo item = fileList.get(1);
                if (line2 != null) {
                    line2.setText(getRecentFileFormat(context, item.getDisplayName(), item.getModifiedDate(), item.isScheduled()));
                }
            }
        }
    }

    private String getRecentFileFormat(Context context, String displayName, long date, boolean isScheduled) {
        StringBuilder entry = new StringBuilder();

        entry.append(getDateString(context, date)).append(" ");

        if (isScheduled) {
            // Scheduled backups show the schedule's default name in brackets instead of the file's
            // display name.
            entry.append("[").append(context.getString(R.string.schedule_default_file_name)).append("]");
        } else {
        	entry.append(displayName);
        }
        return entry.toString();
    }

    private String getDateString(Context context, long date) {
        // The system time setting picks the pattern: unset (null) or "12" gives a 12-hour clock
        // with AM/PM marker, any other value a 24-hour clock.
        String timeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);

        SimpleDateFormat dateFormat;
        if (timeFormat == null || timeFormat.equals("12")) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.getDefault());
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        }

        Date modifiedDate = new Date(date);

        // Only Locale.JAPAN or Locale.JAPANESE, matched exactly, use DateTimeFormatFactory; other
        // locales get the SimpleDateFormat pattern.
        return !Locale.getDefault().equals(Locale.JAPAN) && !Locale.getDefault().equals(Locale.JAPANESE)  ? dateFormat.format(modifiedDate) : DateTimeFormatFactory.getJapaneseDateTimeFormat(context, date, null);
    }

    
    public void getNextScheduledBackup(Context context, TextView line1) {
        line1.setText("");

        // With scheduling disabled line1 stays empty; otherwise the value from current() is
        // formatted as a date in milliseconds.
        if (scheduleManager.isEnabled()) {
            long nextBackup = scheduleManager.current();
            logger.finest("Next backup is due at " + nextBackup);
            line1.setText(getDateString(context, nextBackup));
        }
    }
}
