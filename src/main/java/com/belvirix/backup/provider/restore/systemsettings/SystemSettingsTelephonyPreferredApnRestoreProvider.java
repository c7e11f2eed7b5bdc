/*
 * Restores which APN is preferred rather than inserting carrier rows. For each backed-up
 * preferred-APN entry, onContentValues searches the carriers table for a matching row and, when
 * one is found, points the preferred-APN setting at that row's _id. It first tries the backed-up
 * _id and accepts it only if name, numeric and apn all match; otherwise it queries by those three
 * fields. Every path returns Skip. preRestore does nothing, and isSupported refuses entries taken
 * on a different device model.
 */
package com.belvirix.backup.provider.restore.systemsettings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import com.google.inject.Inject;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.Telephony;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;

import java.util.logging.Logger;

public class SystemSettingsTelephonyPreferredApnRestoreProvider extends ContentRestoreProviderBase {


	private static Logger logger = Logger.getLogger(SystemSettingsTelephonyPreferredApnRestoreProvider.class.getSimpleName());
	
	
	public static final EntryType ENTRY_ID = EntryType.SystemSettingsTelephonyPreferredApn;
	
	
	/**
	 * Used both as the filter for backed-up columns and as the projection for both carrier
	 * queries.
	 */
	private static final String[] SYSTEM_SETTINGS_TELEPHONY_PREFERRED_APN = new String[] {
        "_id", 
        "name",
        "numeric", 
        "apn"
	};

	
	@Inject
	public SystemSettingsTelephonyPreferredApnRestoreProvider(
			IContentResolver contentResolver, IContentUriMap uriMap, Context context) {
		super(
				Category.SystemSettings,
				ENTRY_ID,
				contentResolver,
				uriMap,
				new IncludePropertyFilter(SYSTEM_SETTINGS_TELEPHONY_PREFERRED_APN),
				new IdentityUriBuilder(Telephony.PreferredApn.CONTENT_URI),
				Telephony.Carriers.CONTENT_URI,
				"_id");

	}

	
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		
		//if backup is from other device model, skip
		boolean isSupported = true;
		// If the header has no metadata, the model check is skipped and the entry counts as
		// supported; e.g. a backup from model "A" restored on model "B" gives false.
		if (imageEntryHeader.hasMetadata() && !imageEntryHeader.getImageMetaData().getModel().equals(Build.MODEL)) {				
			logger.warning("******* Backup from model: " + imageEntryHeader.getImageMetaData().getModel());
			logger.warning("******* Restore to model: " + Build.MODEL);
			logger.warning("******* Marking " + getCategory() + "/" + getEntryType() + " unsupported");
			isSupported = false;
		}
		
		return isSupported;
	}

	
	@Override
	public void preRestore(ProviderContext providerContext) {
	}


	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		// Kept in the inherited oldId field and used as the selection argument for the lookup by
		// id.
		this.oldId = contentValues.getAsString(this.idPropertyName);		
		
		logger.info("onContentValues() for SystemSettingsTelephonyPreferredApn");
		
		Cursor c = null;
		boolean preferredIdFound = false;
		
		/*
		 * first look for a matching preferred APN 
		 * matching using the ID
		 */
		try {			
			c = this.getContentResolver().query(
					Telephony.Carriers.CONTENT_URI, 
					SYSTEM_SETTINGS_TELEPHONY_PREFERRED_APN, 
					"_id=?", 
					new String[] {oldId}, 
					null);
			
			if (c != null && c.moveToFirst()) {
				String name = CursorUtils.getStringValue(c, "name");
				String numeric = CursorUtils.getStringValue(c, "numeric");
				String apn = CursorUtils.getStringValue(c, "apn");
				
				// All three fields must match, so a row with the same _id but a different apn
				// falls through to the field-based search.
				preferredIdFound =
					name.equals(contentValues.getAsString("name")) 
	            	&& numeric.equals(contentValues.getAsString("numeric")) 
	            	&& apn.equals(contentValues.getAsString("apn"));
				
				if (preferredIdFound) {				
					logger.info("Found existing preferred APN, _id=" + oldId);
					
					setPreferredApn(Long.parseLong(oldId));
					return ContentValuesResult.Skip;
				}				
			}
		}
		finally {
			// Closed in finally so the cursor is released whether the method returns Skip from
			// inside the block or falls through.
			CursorUtils.safeClose(c);
		}
		
		
		/*
		 * if there was no matching ID then look for match using certain fields
		 */
		if (!preferredIdFound) {
			try {			
				// Searches by the entry's name, numeric and apn, because restored carrier rows may
				// have received new ids.
				c = this.getContentResolver().query(
						Telephony.Carriers.CONTENT_URI, 
						SYSTEM_SETTINGS_TELEPHONY_PREFERRED_APN, 
						"name=? AND numeric=? AND apn=?", 
						new String[] {
							contentValues.getAsString("name"),
							contentValues.getAsString("numeric"),
							contentValues.getAsString("apn")
						}, 
						null);
				
				if (c != null && c.moveToFirst()) {
					logger.info("Found preferred APN from field match, _id=" + oldId);					
					// Uses the matched row's own _id, which may differ from the backed-up one,
					// e.g. backed-up _id 5 found again as row 1203.
					setPreferredApn(CursorUtils.getLongValue(c, "_id"));
					return ContentValuesResult.Skip;
				}	
			}
			finally {
				CursorUtils.safeClose(c);
			}
		}
		
		logger.info("No preferred APN found");
		// With no match, the preferred APN on the device is left unchanged.
		return ContentValuesResult.Skip;
	}

	
	/**
	 * Reads the current preferred id first and writes "apn_id" to
	 * Telephony.PreferredApn.CONTENT_URI only when no preferred APN is set or a different one is.
	 */
	private void setPreferredApn(long preferredApnId) {
		logger.finest("Setting new preferred APN to " + preferredApnId);
		
		Long currentApnId = Telephony.PreferredApn.getPreferredApnId(this.getContentResolver());
		logger.finest("Current APN is " + currentApnId);
		
		if (currentApnId == null || currentApnId.longValue() != preferredApnId) {
			ContentValues apnContentValues = new ContentValues();
			apnContentValues.put("apn_id", preferredApnId);
			
			int res = this.getContentResolver().update(
					Telephony.PreferredApn.CONTENT_URI, 
					apnContentValues);
			
			logger.finest("APN updated " + res + " rows");
			
			// Read again only so the log shows the id after the update.
			currentApnId = Telephony.PreferredApn.getPreferredApnId(this.getContentResolver());
			logger.finest("Current APN is updated to " + currentApnId);
		}		
	}
}
