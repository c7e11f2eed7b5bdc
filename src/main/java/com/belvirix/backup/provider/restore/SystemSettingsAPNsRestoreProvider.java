/*
 * Restores access point rows into the telephony carriers provider through the shared content
 * restore base. Only the listed columns are kept, and rows are keyed by "_id". isSupported asks
 * ContentInsertSupported about an insert that carries an explicit _id. onContentValues adjusts
 * each row for the running platform version by dropping columns older releases lack. It also
 * records, once per instance, the ContentInsertSupported answer for an insert with an "operator"
 * column.
 */
package com.belvirix.backup.provider.restore;

import android.content.ContentValues;
import android.os.Build;

import com.google.inject.Inject;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.Telephony;

import java.util.logging.Logger;

public class SystemSettingsAPNsRestoreProvider extends
		ContentRestoreProviderBase {

	private static Logger logger = Logger
			.getLogger(SystemSettingsAPNsRestoreProvider.class.getName());

	public static final EntryType ENTRY_ID = EntryType.SystemSettingsAPNs;

	/**
	 * Column whitelist for the include filter; any other property in a backed-up row is dropped.
	 */
	private static final String[] SYSTEM_SETTINGS_APNs = { //
	"_id", //
			"name", //
			"numeric", //
			"mcc", //
			"mnc", //
			"apn", //
			"user", //
			"server", //
			"password", //
			"proxy", //
			"port", //
			"mmsproxy", //
			"mmsport", //
			"mmsprotocol", //
			"mmsc", //
			"type", //
			"current", //
			"insert_by", //
			"operator", //
			"authtype", //
	};

	@Inject
	public SystemSettingsAPNsRestoreProvider(IContentResolver contentResolver,
			IContentUriMap uriMap) {
		super(Category.SystemSettings, ENTRY_ID, contentResolver, uriMap,
				new IncludePropertyFilter(SYSTEM_SETTINGS_APNs),
				new IdentityUriBuilder(Telephony.Carriers.CONTENT_URI),
				Telephony.Carriers.CONTENT_URI, "_id");
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		// Builds a test insert into the carriers URI with a fixed _id and returns
		// ContentInsertSupported's answer.
		return new ContentInsertSupported(getContentResolver(),
				Telephony.Carriers.CONTENT_URI).withValue("_id", 10001L)
				.isSupported();
	}
	
	@Override
	public void restoreItem(EntryHeader header, IImageReader imageReader)
			throws Exception {		
		super.restoreItem(header, imageReader);
	}

	/**
	 * A Boolean object, so null can mean not yet asked; after the first row it holds the
	 * operator-column answer for the rest of this instance's life.
	 */
	private Boolean deviceSupportsHtcApnFields;

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		// Stores the row's backed-up id in the inherited oldId before any column is removed; this
		// override does not call the base onContentValues.
		if (idPropertyName != null) {
			oldId = contentValues.getAsString(idPropertyName);
		}

		// Build.VERSION.SDK is a string, hence the parse; on API level 4 both blocks run and
		// insert_by, mmsprotocol and authtype are removed, while on level 8 only the first runs
		// and authtype is kept.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.CUPCAKE) {
			removeUnsupportedFields(contentValues);
		}
		if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.DONUT
				&& contentValues.containsKey("authtype")) {
			contentValues.remove("authtype");
		}

		if (deviceSupportsHtcApnFields == null) {
			deviceSupportsHtcApnFields = new ContentInsertSupported(
					getContentResolver(), Telephony.Carriers.CONTENT_URI).withValue(
					"_id", "10001").withValue("operator",
					"").isSupported();
			logger.fine("HTC APN field supported: "
					+ deviceSupportsHtcApnFields);
		}

		// Every row is passed on for insertion.
		return ContentValuesResult.Process;
	}
	private void removeUnsupportedFields(ContentValues contentValues)
	{
		if (contentValues.containsKey("insert_by")) {
			contentValues.remove("insert_by");
		}
		if(contentValues.containsKey("mmsprotocol")) {
			contentValues.remove("mmsprotocol");
		}
	}
}
