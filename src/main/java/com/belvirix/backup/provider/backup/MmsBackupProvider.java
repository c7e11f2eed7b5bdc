package com.belvirix.backup.provider.backup;

import android.net.Uri;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.LgeMessagingStar;
import com.belvirix.android.content.Mms;
import com.belvirix.android.content.MmsPart;
import com.belvirix.android.content.QueryBuilder;
import com.belvirix.backup.content.ContentProviderBackup;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerBackup;
import com.belvirix.backup.imagefile.FileContainerSourceUri;
import com.belvirix.backup.imagefile.PropertyValue;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Backs up MMS rows, their addresses and their parts. Afterwards, each part that has stored data
 * is also backed up as a FileMms container.
 */
public class MmsBackupProvider extends ContentBackupProviderBase implements BackupPropertyInspector {
	private static Logger logger = Logger.getLogger(MmsBackupProvider.class.getName());
	
	public static final EntryType ENTRY_ID = EntryType.Mms;
	/**
	 * Message rows are read newest first. Addresses and parts are read from the "addr" and "part"
	 * sub-directories of the MMS URI.
	 */
	public static final ContentUriBackupDefinition[] CONTENT_URI_ENTRY_TYPE_MAP = {
		new ContentUriBackupDefinition(Mms.CONTENT_URI, EntryType.Mms, QueryBuilder.create()
				.withSortOrder("date DESC")),
    	ContentUriBackupDefinition.create(Mms.CONTENT_URI, EntryType.MmsAddr).hasSubDirectory("addr").build(),
    	ContentUriBackupDefinition.create(Mms.CONTENT_URI, EntryType.MmsPart).hasSubDirectory("part").build()
    };
	
	/**
	 * These hold whichever of _id and _data arrived first for the current part row. Both go back
	 * to null once the pair is complete.
	 */
	private String lastId;
	private String lastData;
	private LinkedList<Uri> uriList;
	
	@Inject
	public MmsBackupProvider(IContentResolver contentResolver) {
		super(Category.Sms, ENTRY_ID, contentResolver, CONTENT_URI_ENTRY_TYPE_MAP);
		super.setCreatePlaceholderEntry(false);
		uriList = new LinkedList<Uri>();
	}
	
	@Override
	public int getPriority() {
		return BACKUP_PROVIDER_MMS_PRI;
	}
	
	@Override
	public void onBeginContentBackup(ContentProviderBackup writer) {
		// Registering as inspector routes every written property to onProperty, which is how part
		// file URIs are collected.
		writer.setPropertyInspector(this);
	}
	
	@Override
	public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
		// The list is cleared before each run so URIs from an earlier run are not written again.
		// super.backup fills it through onProperty before the loop reads it.
		uriList.clear();
		super.backup(imageFileWriter, index);
		
		for (Uri uri : uriList) {
			try {
				FileContainerBackup fileContainer = new FileContainerBackup(new FileContainerSourceUri(uri, getContentResolver()), getCategory(), EntryType.FileMms);
				fileContainer.backup(imageFileWriter);
			} catch (FileNotFoundException e) {
				logger.log(Level.WARNING, "File " + uri + " cannot be found for MMS", e);
			} catch (Exception e) {
				// a missing file may also arrive wrapped in another exception
				if (e.getCause() != null && e.getCause() instanceof FileNotFoundException) {
					logger.log(Level.WARNING, "File " + uri + " cannot be found for MMS", e);
				} else {
					throw e;
				}
			}
		}
	}

	@Override
	public void onProperty(String propName, PropertyValue propValue,
			EntryType entryType) throws Exception {
		if (entryType == EntryType.MmsPart) {
			if (propName.equals("_id")) {
				// _id and _data can arrive in either order. Stored empty data is kept as "" rather
				// than null, so a non-null lastData still means "_data seen". Only non-empty data
				// adds a URI.
				if (lastId == null && lastData == null) {
					lastId = propValue.getStringValue();
				} else if (lastData != null) {
					if (lastData.length() > 0) {
						// add
						addUri(propValue.getStringValue());
					}
					
					lastData = null;
					lastId = null;
				} else {
					lastId = propValue.getStringValue();
				}
			} else if (propName.equals("_data")) {
				String data = propValue.getStringValue();
				boolean containsData = data != null && data.length() > 0;
				if (lastId != null) {
					if (containsData) {
						// add
						addUri(lastId);
					}
					
					lastData = null;
					lastId = null;
				} else {
					if (!containsData) {
						data = "";
					}
					lastData = data;
				}
			}
		}
	}

	/**
	 * The id is appended unencoded; for example, "12" gives the part URI with "/12" appended.
	 */
	private void addUri(String partId) {
		Uri.Builder uriBuilder = MmsPart.CONTENT_URI.buildUpon();
		uriBuilder.appendEncodedPath(partId);
		Uri uri = uriBuilder.build();
		logger.finest("Adding mms file url " + uri);
		uriList.add(uri);
	}

	@Override
	public void buildIndex(Index index) throws Exception {
		// On devices reporting LG messaging-star support, this provider adds nothing to the index.
		boolean supportsMessagingStar = LgeMessagingStar.Sms.isSupported(getContentResolver());
		logger.info("Should MmsBackupProvider buildindex?:  " + !supportsMessagingStar);
		if (!supportsMessagingStar) {
			super.buildIndex(index);
		}
	}
}
