/*
 * Backs up HTC footprint, Plurk and tweet account tables, plus the media files that footprint rows
 * point to. During the content backup, a property inspector installed in onBeginContentBackup
 * collects audio_path and pic_path values of footprint entries into fileList. It collects them
 * only after a test insert into the footprint category table succeeds. Once super.backup returns,
 * each collected file that still exists is written as a file container. fileList is shared between
 * the inspector and that loop and is cleared at the start of every backup.
 */
package com.belvirix.backup.provider.backup;

import android.database.Cursor;
import android.util.Log;

import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.HtcApplicationSettings;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentProviderBackup;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.content.IContentIndexer;
import com.belvirix.backup.engine.ItemCompleteEvent;
import com.belvirix.backup.engine.ItemCompleteEventArgs;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerBackup;
import com.belvirix.backup.imagefile.FileContainerSourceFile;
import com.belvirix.backup.imagefile.PropertyValue;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.events.EventAggregator;

import java.io.File;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.inject.Inject;

public class HtcApplicationSettingsBackupProvider extends ContentBackupProviderBase {
    private static Logger logger = Logger.getLogger(HtcApplicationSettingsBackupProvider.class.getName());

    public static final EntryType ENTRY_ID = EntryType.HtcApplicationSettings;
	
	/**
	 * The category entry gets a custom content indexer so its index count also covers the attached
	 * audio and picture files.
	 */
	public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = new ContentUriBackupDefinition[] {
        ContentUriBackupDefinition.create(HtcApplicationSettings.FootprintCategory.CONTENT_URI,
                                          EntryType.HtcApplicationSettingsFootprintsCategory)
                                  .withContentIndexer(new IContentIndexer() {
                                      @Override
                                      public int getIndexCount(Cursor cursor) {
                                          // Starts at 1 for the entry itself and adds 1 for each
                                          // audio_path or pic_path column that exists and is
                                          // non-null at the cursor's current row. For example,
                                          // audio set and pic null gives 2, and an empty cursor
                                          // gives 1.
                                          int count = 1;
                                          if (cursor.getCount() > 0) {
                                              if (cursor.getColumnIndex("audio_path") != -1
                                                  && cursor.getString(cursor.getColumnIndex("audio_path")) != null) {
                                                  count++;
                                              }
                                              if (cursor.getColumnIndex("pic_path") != -1
                                                  && cursor.getString(cursor.getColumnIndex("pic_path")) != null) {
                                                  count++;
                                              }
                                          }
                                          logger.info("Returning count " + count);
                                          return count;
                                      }
                                  })
                                  .build(),
        new ContentUriBackupDefinition(HtcApplicationSettings.FootprintFootprint.CONTENT_URI, EntryType.HtcApplicationSettingsFootprintsFootPrint),
        new ContentUriBackupDefinition(HtcApplicationSettings.PlurksAccounts.CONTENT_URI, EntryType.HtcApplicationSettingsPlurksAccounts),
        new ContentUriBackupDefinition(HtcApplicationSettings.PlurksPlurks.CONTENT_URI, EntryType.HtcApplicationSettingsPlurksPlurks),
        new ContentUriBackupDefinition(HtcApplicationSettings.PlurksUsers.CONTENT_URI, EntryType.HtcApplicationSettingsPlurksUsers),
        new ContentUriBackupDefinition(HtcApplicationSettings.TweetAccounts.CONTENT_URI, EntryType.HtcApplicationSettingsTwitterTweetAccounts)
    };

    /**
     * Filled by the property inspector during super.backup and read afterwards; duplicates are
     * kept, so a path seen twice is written twice.
     */
    private LinkedList<String> fileList = new LinkedList<String>();

    @Inject
    public HtcApplicationSettingsBackupProvider(IContentResolver contentResolver) {
        super(Category.ApplicationSettings, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
    }

    @Override
    public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
        // Cleared so that paths collected by an earlier backup are not written again.
        this.fileList.clear();

        // Runs the content backup, which fills fileList through the inspector.
        super.backup(imageFileWriter, index);

        // Backup the files
        for (String fileName : this.fileList) {
            File file = new File(fileName);
            // A missing file is logged and skipped, and no item-complete event is published for
            // it.
            if (file.exists()) {
                FileContainerBackup fileContainer = new FileContainerBackup(
                    new FileContainerSourceFile(fileName),
                    this.getCategory(),
                    EntryType.FileHtcApplicationSettings);
                fileContainer.backup(imageFileWriter);

                EventAggregator.getInstance()
                               .getObservers(ItemCompleteEvent.class)
                               .publish(new ItemCompleteEventArgs(getCategory()));
            } else {
                logger.warning("File " + fileName + " could not be found.");
            }
        }
    }

    @Override
    protected void onBeginContentBackup(ContentProviderBackup writer) {
        // The inspector sees every property written for every entry, so it filters on the
        // footprint entry and the two path columns itself.
        writer.setPropertyInspector(new BackupPropertyInspector() {
            @Override
            public void onProperty(String propName, PropertyValue propValue, EntryType relatedEntry) throws Exception {
                // For Footprint, if audio_path or pic_path has files attached
                // We also need to backup the files attached
                if (relatedEntry == EntryType.HtcApplicationSettingsFootprintsFootPrint
                    && (propName.equals("audio_path") || propName.equals("pic_path"))) {
                    String fileName = propValue.getStringValue();
                    Boolean isSupported;

                    // Simulate an insert/delete; if it fails, we skip it.
                    // If it passes, we will backup its set of files for restore.
                    try {
                        // The probe runs once per matching property, so each path value costs one
                        // test insert and delete on the category table.
                        isSupported = new ContentInsertSupported(getContentResolver(), HtcApplicationSettings.FootprintCategory.CONTENT_URI)
                                          .withValue("name", "dummy")
                                          .withValue("keyword", "dummy")
                                          .withValue("icon_id", 2130837708L)
                                          .deleteWhere("keyword=?", new String[] { "dummy" }).isSupported();
                    } catch (Exception e) {
                        // Any failure of the probe counts as unsupported, and the file is not
                        // collected.
                        Log.d(HtcApplicationSettingsBackupProvider.class.getName(),
                              "Unknown error while try test insert to HTC Footprint", e);
                        isSupported = false;
                    }

                    // Did we detect supported?
                    if (fileName != null && isSupported) {
                        // Add to our list of files to backup after we finish scanning
                        fileList.add(fileName);
                    } else {
                        logger.finest(propName + " does not have a file for this item");
                    }
                }
            }
        });
    }
}
