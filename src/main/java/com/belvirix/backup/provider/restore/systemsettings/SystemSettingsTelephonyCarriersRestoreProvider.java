package com.belvirix.backup.provider.restore.systemsettings;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.Telephony;
import com.belvirix.backup.content.ContentValuesFieldFilter;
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
import com.belvirix.collections.Sets;

import java.util.Set;
import java.util.logging.Logger;

/**
 * Restores APN rows into the carriers table. Backed-up IDs are remapped so restored rows never
 * reuse an ID already in the table.
 */
public class SystemSettingsTelephonyCarriersRestoreProvider extends ContentRestoreProviderBase
{
	private static Logger logger = Logger.getLogger(SystemSettingsTelephonyCarriersRestoreProvider.class.getSimpleName());
	
	
	public static final EntryType ENTRY_ID = EntryType.SystemSettingsTelephonyCarriers;
	/**
	 * Next ID handed to a row whose backed-up ID is not above it. It starts one past the table's
	 * highest ID and only grows.
	 */
	private long newApnId;
	
	
	private static final String[] SYSTEM_SETTINGS_TELEPHONY_CARRIERS = new String[] {
        "_id", "name", "numeric", "mcc", "mnc", "apn", 
        "user", "server", "password", "proxy", "port", "mmsproxy", "mmsport", "mmsprotocol", 
        "mmsc", "type", "current", "insert_by", "operator", "authtype", "spn", "defaultsetting", 
        "default_apn", "custom_setting", "extraid", "usercreatesetting", "protocol", "roaming_protocol", 
        "prefertype", "carrier_enabled", "bearer"
	};
	
	/**
	 * Backed-up IDs kept unchanged because they were above newApnId; remapped rows must step over
	 * them.
	 */
	private Set<Long> usedIds;
	private ContentValuesFieldFilter contentValuesFilter;
	
	@Inject
	public SystemSettingsTelephonyCarriersRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap, Context context)
	{
		super(
			Category.SystemSettings,
			ENTRY_ID,
			contentResolver,
			uriMap,
			new IncludePropertyFilter(SYSTEM_SETTINGS_TELEPHONY_CARRIERS),
			new IdentityUriBuilder(Telephony.Carriers.CONTENT_URI),
			Telephony.Carriers.CONTENT_URI,
			"_id");

		contentValuesFilter = new ContentValuesFieldFilter(contentResolver);
		// Probes are registered once here; preRestore resets them for each restore.
		buildFilter(contentValuesFilter);
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		//APN settings are only restored if the device model is the same
		boolean isSupported = false;
		// Only a known, different model is rejected. An image without metadata falls through to
		// the insert probe with an explicit _id.
		if (imageEntryHeader.hasMetadata() && !imageEntryHeader.getImageMetaData().getModel().equals(Build.MODEL)) {				
			logger.warning("******* Backup from model: " + imageEntryHeader.getImageMetaData().getModel());
			logger.warning("******* Restore to model: " + Build.MODEL);
			logger.warning("******* Marking " + getCategory() + "/" + getEntryType() + " unsupported");
			isSupported = false;
		}
		else {	
			isSupported = new ContentInsertSupported(getContentResolver(), Telephony.Carriers.CONTENT_URI)
            .withValue("_id", 10001L)
            .isSupported();
		}
	
		return isSupported;
	}
	
	
	@Override
	public void preRestore(ProviderContext providerContext) {
		boolean remote = getImageFileInfo().isRemote();
		contentValuesFilter.resetFilters();
		this.usedIds = Sets.newHashSet();
		// Only user-created APNs are deleted; other carrier rows stay.
		String where = "usercreatesetting=1";
		
		//the currently selected APN is only preserved when we are restoring to a remote device.
		Long preferredApnId = null;
		// On a remote restore the currently preferred APN row is kept even when user-created, so
		// the device keeps its selection.
		if (remote) {
			preferredApnId = Telephony.PreferredApn.getPreferredApnId(getContentResolver());
		}
		
		//if we have a preferredApnId we need to preserve it so delete does not 
		//delete the row
		if (remote && preferredApnId != null) {
			//delete any APN id rows we might already have created that are not the preferredApn		
			this.getContentResolver().delete(
				this.contentUri, 
				where + " AND _id <> ?",
				new String[] {preferredApnId.toString()});
		}
		else {
			//just delete all
			this.getContentResolver().delete(
				this.contentUri, 
				where,
				null);
		}

		//get the high point ID so we can restore new APN's starting after the id
		Long maxId = ContentUriUtils.getFirstLong(getContentResolver(), Telephony.Carriers.CONTENT_URI, "max_id");
		// A null max_id starts new IDs at 1. Example: max_id 57 starts them at 58.
		if (maxId == null)
			this.newApnId = 1;
		else
			this.newApnId = maxId + 1;
		
		logger.info("APN restore wills start at ID " + this.newApnId);		
	}


	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		this.oldId = contentValues.getAsString(this.idPropertyName);		
		// A missing or non-numeric _id makes parseLong throw NumberFormatException.
		long carrierId = Long.parseLong(this.oldId);

		//add carrier IDs which are high than the new start id.
		//these ID's should be unused.
		if (carrierId > this.newApnId) {
			// Example, starting at 58, rows 60, 5, 7: 60 is kept, 5 becomes 58, 7 becomes 59, and
			// the next low row skips 60 and gets 61. An ID equal to newApnId is remapped, not
			// kept.
			this.usedIds.add(carrierId);
		} 
		else {
			//remove the carrier id. this will ensure the we are always adding APNs
			//to the database successfully.
			contentValues.remove(this.idPropertyName);

			//1. avoid setting any ID's that are already in the usedIds set.
			//2. find the next available slot in the apn id space to set as a value for 
			//the carrierId contentValue
			while (this.usedIds.contains(this.newApnId)) {					
				this.newApnId++;
			}								
			
			// Post-increment: the row takes the current value and the counter moves past it.
			contentValues.put(this.idPropertyName, this.newApnId++);
		}

		removeDeprecatedValues(contentValues);		
		
		// Runs after the deprecated columns are removed, applying the column probes set up in
		// buildFilter.
		contentValuesFilter.filterContentValues(contentValues);

		//remove the current column entirely so it is not used on insert
		contentValues.remove("current");

		// "current" is removed after filtering, so it never reaches the insert whatever the filter
		// kept.
		return ContentValuesResult.Process;		
	}
	
	/**
	 * These columns are removed whether or not the device's table has them.
	 */
	private void removeDeprecatedValues(ContentValues contentValues) {
		
		if (contentValues.containsKey("insert_by")) {
			//insert column is deprecated
			contentValues.remove("insert_by");	
		}
		if (contentValues.containsKey("mmsprotocol")) {
			//the mms protocol column is deprecated
			contentValues.remove("mmsprotocol");	
		}
		if (contentValues.containsKey("operator")) {
			//operator column is deprecated
			contentValues.remove("operator");	
		}
	}
	
	/**
	 * One probe per optional column, each an insert with _id 10001 and an empty value for that
	 * column. A column can then be filtered from restored rows where that insert is not supported.
	 */
	private void buildFilter(ContentValuesFieldFilter filter) {
		filter.addFieldFilter(getContentUri(), "operator")
			.withValue("_id", "10001")
			.withValue("operator", "")
			.notSupportedOnNullUri();
		
		filter.addFieldFilter(getContentUri(), "defaultsetting")
			.withValue("_id", "10001")
			.withValue("defaultsetting", "")
			.notSupportedOnNullUri();

		filter.addFieldFilter(getContentUri(), "spn")
			.withValue("_id", "10001")
			.withValue("spn", "")
			.notSupportedOnNullUri();
		
		filter.addFieldFilter(getContentUri(), "default_apn")
			.withValue("_id", "10001")
			.withValue("default_apn", "")
			.notSupportedOnNullUri();

		filter.addFieldFilter(getContentUri(), "custom_setting")
			.withValue("_id", "10001")
			.withValue("custom_setting", "")
			.notSupportedOnNullUri();
		
		filter.addFieldFilter(getContentUri(), "extraid")
			.withValue("_id", "10001")
			.withValue("extraid", "")
			.notSupportedOnNullUri();
		
		filter.addFieldFilter(getContentUri(), "usercreatesetting")
			.withValue("_id", "10001")
			.withValue("usercreatesetting", "")
			.notSupportedOnNullUri();

		filter.addFieldFilter(getContentUri(), "protocol")
			.withValue("_id", "10001")
			.withValue("protocol", "")
			.notSupportedOnNullUri();
		
		filter.addFieldFilter(getContentUri(), "prefertype")
			.withValue("_id", "10001")
			.withValue("prefertype", "")
			.notSupportedOnNullUri();
	}
}
