/*
 * Restores backed-up APN rows into the device's carriers table, writing them straight into the
 * telephony SQLite file at the configured path rather than inserting through the content resolver.
 * isSupported gates the restore on a matching device model, a writable database file and a trial
 * insert, and records the writability flag that onContentValues checks later. preRestore reads the
 * device's preferred APN, opens the database, and either deletes every row except the preferred
 * one itself or hands over to the base class, depending on the package name and whether the image
 * is remote. It must run before any entry, because the inserts and deletes use the handle it
 * opens. Each entry then passes through onContentValues, which strips columns the device rejects,
 * assigns a new _ID, writes the row and remembers which new id should become preferred;
 * postRestore applies that id and closes the database.
 */
package com.belvirix.backup.provider.restore.systemsettings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.provider.BaseColumns;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.Telephony;
import com.belvirix.android.os.PackageInformation;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IdentityUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.engine.config.EngineConfig;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.restore.ContentRestoreProviderBase;
import com.belvirix.backup.provider.restore.RestoreProviderException;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Restores legacy APN settings, writing directly to the telephony database.</p>
 */
public class SystemSettingsLegacyApnRestoreProvider extends ContentRestoreProviderBase {

	private static Logger logger = Logger.getLogger(SystemSettingsLegacyApnRestoreProvider.class.getName());
	
	public static final EntryType ENTRY_ID = EntryType.SystemSettingsAPNs;
	/**
	 * Column whitelist handed to the IncludePropertyFilter in the constructor; several of these
	 * columns are stripped again per row by removeDeprecatedValues, removeOemValues and
	 * onContentValues.
	 */
	private static final String[] SYSTEM_SETTINGS_APNs = new String[] { BaseColumns._ID, "name", "numeric", "mcc", "mnc", "apn", "user", "server", "password", "proxy", "port", "mmsproxy", "mmsport", "mmsprotocol", "mmsc", "type", "current", "insert_by", "operator", "authtype", "spn", "defaultsetting", "preferapn", "default_apn", "custom_setting", "extraid", "usercreatesetting", "protocol", "roaming_protocol", "prefertype", "carrier_enabled", "bearer" };
	
	/**
	 * Entry version of the most recent item, set in restoreItem; 1 selects the older-image path in
	 * onContentValues, and postRestore compares it with 2 to decide how the preferred APN is
	 * applied.
	 */
	private Short version = 1;
	private Context context = null;
	private Cursor queryCursor = null;
	/**
	 * Set by isSupported from the writability of the database file; when false, onContentValues
	 * logs instead of inserting.
	 */
	private boolean databaseFixUpSupported;
	
	/**
	 * Opened read-write in preRestore and closed in postRestore; insertApnRow and deleteApnRow
	 * rely on it being open in between.
	 */
	private SQLiteDatabase telephonyDb;
	private String TELEPHONY_DATABASE_PATH=null;

	private static final String TABLE_CARRIERS = "carriers";

	private static final String SEMC_PACKAGE = "com.belvirix.backup.semc";
	private static final String LG_PACKAGE = "com.belvirix.backup.lg";

	@Inject
	public SystemSettingsLegacyApnRestoreProvider(IContentResolver contentResolver, IContentUriMap contentUriMap, Context context, EngineConfig backupConfig) {
		// _ID is given to the base as the id property, which makes it available as idPropertyName
		// when onContentValues reads the backed-up id into oldId.
		super(Category.SystemSettings, ENTRY_ID, contentResolver, contentUriMap, new IncludePropertyFilter(SYSTEM_SETTINGS_APNs),
				new IdentityUriBuilder(Telephony.Carriers.CONTENT_URI), Telephony.Carriers.CONTENT_URI, BaseColumns._ID);
		
		this.context  = context;
		TELEPHONY_DATABASE_PATH = backupConfig.getTelephonyDatabasePath();
		
		// These probe results and the preferred-APN cache are static and shared by every instance,
		// so each new provider clears them and removeOemValues re-probes the device once for this
		// restore.
		deviceSupportsHtcApnFields = null;
		deviceSupportsSPNFields = null;
		deviceSupportsDefaultSettingApnFields = null;
		deviceSupportsDefaultApnFields = null;
		deviceSupportsCustomSettingFields = null;
		preferedApnContentValues=null;
		deviceSupportsExtraidFields = null;
		deviceSupportsUserCreateSettingFields = null;
		deviceSupportsProtocolFields = null;
		deviceSupportsRoamingProtocolFields = null;
		deviceSupportsPreferTypeFields =null;
}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		// The model check runs only when the image carries metadata; an image from a different
		// model is refused outright, because APN rows are written raw into the device's table.
		if (imageEntryHeader.hasMetadata() && !imageEntryHeader.getImageMetaData().getModel().equals(Build.MODEL)) {
			logger.warning("******* Backup from model: " + imageEntryHeader.getImageMetaData().getModel());
			logger.warning("******* Restore to model: " + Build.MODEL);
			logger.warning("******* Marking " + this.getCategory() + "/" + this.getEntryType() + " unsupported");
			return false;
		}
		
		File dbCheckUpFile = new File(TELEPHONY_DATABASE_PATH);
		// The flag stays false whenever this returns early, which keeps onContentValues from
		// inserting if a restore runs anyway.
		databaseFixUpSupported = dbCheckUpFile.canWrite();
		if (!databaseFixUpSupported) {
			logger.warning("Cannot access database: " + TELEPHONY_DATABASE_PATH +". Probably not sign with uid.phone?");
			return false;
		}
		// The final answer comes from a trial insert with _ID 10001 through the content URI, after
		// the model and file checks have passed.
		return new ContentInsertSupported(this.getContentResolver(), Telephony.Carriers.CONTENT_URI)
		.withValue(BaseColumns._ID, 10001L)
		.isSupported();
	}

	private String currentPrefApn=null;					// the current on-device Prefer APN (just in case one is set)
	private String newPrefApn=null;						// the best match of on-device Prefer APN to backup archive for setting later
	private int newApnID=0;								// the new APN ID for each restored item
	
	private static ContentValues preferedApnContentValues = null;

	@Override
	public void preRestore(ProviderContext backupContext) {
		
		// Get our current Preferer APN
		currentPrefApn=getCurrentPreferApnValue(BaseColumns._ID);

		// The cache is static, so clearing it makes isMatchForPreferedApn re-read the preferred
		// APN as it is at the start of this restore.
		preferedApnContentValues=null;

		// restored APN ids continue after the current prefer APN id
		if(currentPrefApn!=null) {
			// New ids continue after the preferred APN's id, since onContentValues increments
			// before each use: with "5" the restored rows get 6, 7, 8 and so on. The value must be
			// numeric text.
			newApnID=Integer.valueOf(currentPrefApn);
			// A preferred id of "-1" would start the numbering at -1; clamping gives 0, so the
			// first restored row gets id 1.
			if(newApnID<0) newApnID=0;
		}


		// Opened once for the whole restore; every insertApnRow and deleteApnRow call goes through
		// this handle until postRestore closes it.
		telephonyDb = SQLiteDatabase.openDatabase(TELEPHONY_DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		
		// if SEMC offline, reset all items to fresh
		if (context.getPackageName().contains(SEMC_PACKAGE) && !isSemcVersionOnline()) {
        	// setPreferedApn writes only when "-1" differs from the current preferred id, so this
        	// clears the preference before the base pre-restore runs.
        	setPreferedApn("-1");
			super.preRestore(backupContext);
		} else if (context.getPackageName().contains(LG_PACKAGE) && !getImageFileInfo().isRemote()) {
			// if LG offline, reset all items to fresh
			logger.info("LG version not online backup, deleting all APNs");
			// Same handling as the SEMC offline case, but the test is the image's remote flag
			// rather than the package version.
			setPreferedApn("-1");
			super.preRestore(backupContext);
		} else if(currentPrefApn!=null && !currentPrefApn.equals("-1")) {
			// The device has a real preferred APN: that one row is kept, and every other row is
			// deleted directly in the database. The base pre-restore is not called on this path.
			Cursor apnCursor = null;
			try {
				apnCursor = contentResolver.query(contentUri, 
						new String[]{ BaseColumns._ID, "name", "numeric" }, 
						null, 
						null, 
						null);
				
				if (apnCursor != null) {
					apnCursor.moveToFirst();
					do {
						
						// Ids are compared as strings, so the kept row is the one whose _ID text
						// equals the preferred id exactly.
						String apnId = apnCursor.getString(apnCursor.getColumnIndex(BaseColumns._ID));
						
						// delete every APN except the one being default for system
						if(!apnId.equals(currentPrefApn)) {
							logger.finest("Removing APN " 
									+ apnCursor.getString(apnCursor.getColumnIndex("name")) 
									+ ", " + "numeric" 
									+ "=" + apnCursor.getString(apnCursor.getColumnIndex("numeric")));
							try {
								// A failed delete is logged and the loop moves on to the next row,
								// so one bad row does not stop the rest.
								deleteApnRow(apnId);
							} catch (IOException e) {
								logger.log(Level.SEVERE,"Cannot delete APN setting in pre-restore", e);
							}
						}
					} while (apnCursor.moveToNext()); 
				}
			} finally {
				if (apnCursor != null) {
					apnCursor.close();
				}
			}
		} else {
			// No preferred APN is set (null or "-1"), so clean-up is left wholly to the base
			// class.
			super.preRestore(backupContext);
		}
	}

	@Override
	public void restoreItem(EntryHeader entryHeader,IImageReader reader) throws Exception {

		// we need the version so we recognise how to map the old archive prefer APN
		version = entryHeader.getEntryVersion();
		super.restoreItem(entryHeader,reader);
	}

	private static Boolean deviceSupportsHtcApnFields = null;
	private static Boolean deviceSupportsSPNFields = null;
	private static Boolean deviceSupportsDefaultSettingApnFields = null;
	private static Boolean deviceSupportsDefaultApnFields = null;
	private static Boolean deviceSupportsCustomSettingFields = null;
	private static Boolean deviceSupportsExtraidFields = null;
	private static Boolean deviceSupportsUserCreateSettingFields = null;
	private static Boolean deviceSupportsProtocolFields = null;
	private static Boolean deviceSupportsRoamingProtocolFields = null;
	private static Boolean deviceSupportsPreferTypeFields = null;


	/** 
	 * This stage does a number of activities:
	 * 
	 * * if the device does not recognise one of the fields it just removes it from the ContentValues
	 * * if the restored APN matches the current on-device prefer APN, the row is skipped; otherwise the
	 *   backup's prefer APN is remembered for setting later
	 * * every other row is inserted directly into the telephony database with a new id
	 * 
	 */
	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		
		// The backed-up id is captured before _ID is overwritten below; the LG offline branch
		// reuses it as the new row id and as the preferred id.
		if (idPropertyName != null) {
			oldId = contentValues.getAsString(idPropertyName);
		}
		
		// remove anything that the device has never known
		removeDeprecatedValues(contentValues);
		// Probes each optional column once per restore and drops any column the device's table
		// rejected, so the direct insert does not name unknown columns.
		removeOemValues(contentValues);

		// always remove the current field, no matter what version the image
		logger.finest("Removing field current");
		// Dropped from every row, whatever the image version.
		contentValues.remove("current");

		// and for everything, increment the APN
		newApnID++;
		
		// are we restoring an older version pre3.0 image?
		if (version == 1) {
			// Version 1 rows carry no usable preferapn column, so the preferred APN is worked out
			// by field matching in onContentValuesVersion1Image instead.
			logger.info("Restoring version 1 APN Settings");
			ContentValuesResult result = onContentValuesVersion1Image(contentValues);
			// A non-null result ends the call there; null means the row continues below, where it
			// gets the new id and is inserted.
			if (result != null) {
				return result;
			}
		} else {
			
			// Version 2 and later rows name the backup's preferred APN through their own preferapn
			// column: a row is the preferred one when its _ID equals that value.
			if (context.getPackageName().contains(SEMC_PACKAGE) && !isSemcVersionOnline()) {
				// Example: backed-up _ID "3" with preferapn "3", and newApnID 7 after the
				// increment, so newPrefApn becomes "7" and postRestore applies it.
				if(contentValues.getAsString(BaseColumns._ID).equals(contentValues.getAsString("preferapn"))) newPrefApn=""+newApnID;
			} else if (context.getPackageName().contains(LG_PACKAGE) && !getImageFileInfo().isRemote()) {
				// keep the backed-up APN id for LG offline restores
				if(contentValues.getAsString(BaseColumns._ID).equals(contentValues.getAsString("preferapn"))) {
					// LG offline restores keep the backed-up ids, so the preferred id is the old
					// id unchanged.
					newPrefApn=oldId;
					logger.finest("Restore for LG from Offline location new prefer APN value: " + newPrefApn);
				}
				// Overrides the increment above, so the row is inserted under its backed-up _ID.
				newApnID = Integer.parseInt(oldId);
			} else {
				logger.finest("Restoring " + contentValues.getAsString("name"));
				logger.finest("   currentPrefApn = " + currentPrefApn);
				// skip the item matching the current prefer APN so we don't have two,
				// otherwise use the backup's prefer APN
				if(currentPrefApn!=null && !currentPrefApn.equals("-1")) {
					// A backup row equal field by field to the device's kept preferred APN is
					// skipped, because that row survived preRestore and inserting it again would
					// duplicate it.
					if (isMatchForPreferedApn(contentValues)) {
						logger.finest("Skipping restore of this item");
						return ContentValuesResult.Skip;
					}
				} else {
					// The device had no preferred APN, so the backup's choice is adopted under its
					// new id.
					if(contentValues.getAsString(BaseColumns._ID).equals(contentValues.getAsString("preferapn"))) newPrefApn=""+newApnID;
				}
			}
			// preferapn is dropped only for version 2 and later rows; the version 1 path does not
			// remove it.
			contentValues.remove("preferapn");
		}
		
		// set the new APN ID
		contentValues.put(BaseColumns._ID, newApnID);
		
		// Rows are written straight into the carriers table with the new _ID, not through the
		// content resolver.
		if(databaseFixUpSupported) {
			insertApnRow(contentValues);
		} else {
			logger.severe("Cannot restore APN setting. Probably not sign with uid.phone?");
		}
		
		// Skip is returned whether or not the insert ran, because any write has already happened
		// here.
		return ContentValuesResult.Skip;
	}
	
	/**
	 * Handles a version 1 row. On SEMC offline it returns Process straight away, so
	 * onContentValues returns too and the row keeps its backed-up _ID and is not written here. A
	 * row that does not match the device's preferred APN is inserted under newApnID and skipped. A
	 * matching row returns null, and onContentValues then assigns the same id and inserts it
	 * itself.
	 */
	private ContentValuesResult onContentValuesVersion1Image(ContentValues contentValues) {
		if (context.getPackageName().contains(SEMC_PACKAGE) && !isSemcVersionOnline()) {
			return ContentValuesResult.Process;
		}
		
		if (!this.isMatchForPreferedApn(contentValues)) {
			// not a match, store this APN Settings
			contentValues.put(BaseColumns._ID, newApnID);
			if(databaseFixUpSupported) {
				insertApnRow(contentValues);
			} else {
				logger.severe("Cannot restore APN setting. Probably not sign with uid.phone?");
			}
			
			return ContentValuesResult.Skip;
		}
		
		return null;
	}
	
	/**
	 * Decides whether a backup row equals the device's preferred APN by comparing 16 columns in a
	 * fixed order, from apn to custom_setting; mnc is not among them. Every comparison must pass
	 * through isItemMatch. Columns already stripped by removeOemValues read back as null here, and
	 * null matches a missing or empty preferred value.
	 */
	private boolean isMatchForPreferedApn(ContentValues contentValues) {
		boolean matchFound = false;
		
		// Built on first use after preRestore resets it, so the preferred APN is queried once per
		// column per restore rather than once per row.
		if (preferedApnContentValues == null) {
			preferedApnContentValues = new ContentValues();
			
			preferedApnContentValues.put("apn", getCurrentPreferApnValue("apn"));
			preferedApnContentValues.put("authtype", getCurrentPreferApnValue("authtype"));
			preferedApnContentValues.put("mcc", getCurrentPreferApnValue("mcc"));
			preferedApnContentValues.put("mmsc", getCurrentPreferApnValue("mmsc"));
			preferedApnContentValues.put("name", getCurrentPreferApnValue("name"));
			preferedApnContentValues.put("numeric", getCurrentPreferApnValue("numeric"));
			preferedApnContentValues.put("password", getCurrentPreferApnValue("password"));
			preferedApnContentValues.put("port", getCurrentPreferApnValue("port"));
			preferedApnContentValues.put("proxy", getCurrentPreferApnValue("proxy"));
			preferedApnContentValues.put("server", getCurrentPreferApnValue("server"));
			preferedApnContentValues.put("type", getCurrentPreferApnValue("type"));
			preferedApnContentValues.put("user", getCurrentPreferApnValue("user"));
			preferedApnContentValues.put("spn", getCurrentPreferApnValue("spn"));
			preferedApnContentValues.put("defaultsetting", getCurrentPreferApnValue("defaultsetting"));
	    	preferedApnContentValues.put("default_apn", getCurrentPreferApnValue("default_apn"));
	    	preferedApnContentValues.put("custom_setting", getCurrentPreferApnValue("custom_setting"));
		}
	    
		logger.finest("     Comparing " + contentValues.getAsString("apn") + " and " + preferedApnContentValues.getAsString("apn"));
		// Each level runs only if the previous column matched, so the first mismatch ends the
		// comparison with matchFound still false.
		if (isItemMatch(contentValues.getAsString("apn"), preferedApnContentValues.getAsString("apn"))) {
			logger.finest("     Comparing " + contentValues.getAsString("authtype") + " and " + preferedApnContentValues.getAsString("authtype"));
			if (isItemMatch(contentValues.getAsString("authtype"), preferedApnContentValues.getAsString("authtype"))) {
				logger.finest("     Comparing " + contentValues.getAsString("mcc") + " and " + preferedApnContentValues.getAsString("mcc"));
				if (isItemMatch(contentValues.getAsString("mcc"), preferedApnContentValues.getAsString("mcc"))) {
					logger.finest("     Comparing " + contentValues.getAsString("mmsc") + " and " + preferedApnContentValues.getAsString("mmsc"));
					if (isItemMatch(contentValues.getAsString("mmsc"), preferedApnContentValues.getAsString("mmsc"))) {
						logger.finest("     Comparing " + contentValues.getAsString("name") + " and " + preferedApnContentValues.getAsString("name"));
						if (isItemMatch(contentValues.getAsString("name"), preferedApnContentValues.getAsString("name"))) {
							logger.finest("     Comparing " + contentValues.getAsString("numeric") + " and " + preferedApnContentValues.getAsString("numeric"));
							if (isItemMatch(contentValues.getAsString("numeric"), preferedApnContentValues.getAsString("numeric"))) {
								logger.finest("     Comparing " + contentValues.getAsString("password") + " and " + preferedApnContentValues.getAsString("password"));
								if (isItemMatch(contentValues.getAsString("password"), preferedApnContentValues.getAsString("password"))) {
									logger.finest("     Comparing " + contentValues.getAsString("port") + " and " + preferedApnContentValues.getAsString("port"));
									if (isItemMatch(contentValues.getAsString("port"), preferedApnContentValues.getAsString("port"))) {
										logger.finest("     Comparing " + contentValues.getAsString("proxy") + " and " + preferedApnContentValues.getAsString("proxy"));
										if (isItemMatch(contentValues.getAsString("proxy"), preferedApnContentValues.getAsString("proxy"))) {
											logger.finest("     Comparing " + contentValues.getAsString("server") + " and " + preferedApnContentValues.getAsString("server"));
											if (isItemMatch(contentValues.getAsString("server"), preferedApnContentValues.getAsString("server"))) {
												logger.finest("     Comparing " + contentValues.getAsString("type") + " and " + preferedApnContentValues.getAsString("type"));
												if (isItemMatch(contentValues.getAsString("type"), preferedApnContentValues.getAsString("type"))) {
													logger.finest("     Comparing " + contentValues.getAsString("user") + " and " + preferedApnContentValues.getAsString("user"));
													if (isItemMatch(contentValues.getAsString("user"), preferedApnContentValues.getAsString("user"))) {
														logger.finest("     Comparing " + contentValues.getAsString("spn") + " and " + preferedApnContentValues.getAsString("spn"));
														if (isItemMatch(contentValues.getAsString("spn"), preferedApnContentValues.getAsString("spn"))) {
															logger.finest("     Comparing " + contentValues.getAsString("defaultsetting") + " and " + preferedApnContentValues.getAsString("defaultsetting"));
															if (isItemMatch(contentValues.getAsString("defaultsetting"), preferedApnContentValues.getAsString("defaultsetting"))) {
																logger.finest("     Comparing " + contentValues.getAsString("default_apn") + " and " + preferedApnContentValues.getAsString("default_apn"));
																if (isItemMatch(contentValues.getAsString("default_apn"), preferedApnContentValues.getAsString("default_apn"))) {
																	logger.finest("     Comparing " + contentValues.getAsString("custom_setting") + " and " + preferedApnContentValues.getAsString("custom_setting"));
																	if (isItemMatch(contentValues.getAsString("custom_setting"), preferedApnContentValues.getAsString("custom_setting"))) {
																		logger.finest("     Match");
																		matchFound = true;
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return matchFound;
	}

	/**
	 * Sets the prefer APN chosen during restore and closes the telephony database.
	 */
	@Override
	public void postRestore() throws RestoreProviderException {
		// The base post-restore runs first; the preferred APN and the database are handled after
		// it returns.
		super.postRestore();
		
		// version holds the last restored entry's version, so version 1 images never take the SEMC
		// or LG branches here.
		if (context.getPackageName().contains(SEMC_PACKAGE) && !isSemcVersionOnline() && version >= 2) {
			setPreferedApn(newPrefApn);
		} else if (context.getPackageName().contains(LG_PACKAGE) && version >= 2){
			// always set for LG
			setPreferedApn(newPrefApn);
			
		} else if(currentPrefApn==null || currentPrefApn.equals("-1")) {
			// set our best guess at the new prefer APN
			setPreferedApn(newPrefApn);
		}
		
		// close the database
		if(telephonyDb!=null && telephonyDb.isOpen()) telephonyDb.close();
		// Clearing the handle means the next preRestore opens a fresh one.
		telephonyDb=null;
	}

	/**
	 * Writes the given id into the preferred-APN URI, treating null as "-1". The write is skipped
	 * when the value already equals the current preferred id: with "7" as both, nothing is
	 * written.
	 */
	private void setPreferedApn(final String preferApnId) {
		String newPrefApn=preferApnId;
	    if(newPrefApn==null ) newPrefApn="-1";
		logger.finest("Setting new preferred APN to " + newPrefApn);
		// Read fresh rather than taken from currentPrefApn, because preRestore or the restore
		// itself may have changed the preference since.
		String currentPrefApnValue = getCurrentPreferApnValue(BaseColumns._ID);
		if (!isItemMatch(newPrefApn, currentPrefApnValue)) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("apn_id", newPrefApn);
	    	this.getContentResolver().update(Telephony.PreferredApn.CONTENT_URI, contentValues);
		}
	}

	/**
	 * Compares two column values. When both are non-null it uses exact equality, so "" and ""
	 * match but "" and "x" do not. When either is null, an empty string counts as null, so ("",
	 * null) matches and ("x", null) does not.
	 */
	private boolean isItemMatch(String item1, String item2) {
		boolean match = true;
		
		if (item1 != null && item2 != null) {
			if (!item1.equals(item2)) {
				match = false;
			}
		} else {
			
			// treat empty as null
			if(item1!=null && item1.isEmpty()) {
				item1 = null;
			}
			if(item2!=null && item2.isEmpty()) {
				item2 = null;
			}
			
			// After the empty-to-null step, only two missing values count as a match.
			if (item1 != null || item2 != null) {
				match = false;
			}
		}
		
		return match;
	}

	/**
	 * Always drops insert_by, mmsprotocol and operator, whatever the device supports.
	 */
	private void removeDeprecatedValues(ContentValues contentValues) {
		if (contentValues.containsKey("insert_by")) {
			contentValues.remove("insert_by");
		}
		
		if (contentValues.containsKey("mmsprotocol")) {
			contentValues.remove("mmsprotocol");
		}
		
		if (contentValues.containsKey("operator")) {
			contentValues.remove("operator");
		}
	}

	/**
	 * Each probe is a trial insert with _ID "10001" carrying one optional column. The result is
	 * cached in a static flag, so each column is tested once per restore, on the first row.
	 * usercreatesetting and prefertype are probed with "0" and the rest with empty text. Every
	 * column whose probe fails is then removed from the row.
	 */
	private void removeOemValues(ContentValues contentValues) {
		
		if(deviceSupportsHtcApnFields==null) {
			deviceSupportsHtcApnFields = new ContentInsertSupported(this.getContentResolver(), Telephony.Carriers.CONTENT_URI)
				.withValue(BaseColumns._ID, "10001")
				.withValue("operator", "")
				.isSupported(true);
			
			logger.fine("HTC APN field supported: " + deviceSupportsHtcApnFields);
		}
		
		if(deviceSupportsDefaultSettingApnFields==null) {
			deviceSupportsDefaultSettingApnFields = new ContentInsertSupported(this.getContentResolver(), Telephony.Carriers.CONTENT_URI)
				.withValue(BaseColumns._ID, "10001")
				.withValue("defaultsetting", "")
				.isSupported(true);
			
			logger.fine("HTC APN field supported: " + deviceSupportsDefaultSettingApnFields);
		}
		
		if(deviceSupportsSPNFields==null) {
			deviceSupportsSPNFields = new ContentInsertSupported(this.getContentResolver(), Telephony.Carriers.CONTENT_URI)
				.withValue(BaseColumns._ID, "10001")
				.withValue("spn", "")
				.isSupported(true);
			
			logger.fine("SPN field supported: " + deviceSupportsSPNFields);
		}

		if(deviceSupportsDefaultApnFields==null) {
			deviceSupportsDefaultApnFields = new ContentInsertSupported(this.getContentResolver(), Telephony.Carriers.CONTENT_URI)
				.withValue(BaseColumns._ID, "10001")
				.withValue("default_apn", "")
				.isSupported(true);
			
			logger.fine("LG DefaultAPN field supported: " + deviceSupportsDefaultApnFields);
		}
		
		if(deviceSupportsCustomSettingFields==null) {
			deviceSupportsCustomSettingFields = new ContentInsertSupported(this.getContentResolver(), Telephony.Carriers.CONTENT_URI)
				.withValue(BaseColumns._ID, "10001")
				.withValue("custom_setting", "")
				.isSupported(true);
			
			logger.fine("LG CustomSetting field supported: " + deviceSupportsCustomSettingFields);
		}
		
		if(deviceSupportsExtraidFields==null) {
			deviceSupportsExtraidFields = new ContentInsertSupported(this.getContentResolver(), Telephony.Carriers.CONTENT_URI)
				.withValue(BaseColumns._ID, "10001")
				.withValue("extraid", "")
				.isSupported(true);
			
			logger.fine("LG Extraid field supported: " + deviceSupportsExtraidFields);
		}		

		if(deviceSupportsUserCreateSettingFields==null) {
			deviceSupportsUserCreateSettingFields = new ContentInsertSupported(this.getContentResolver(), Telephony.Carriers.CONTENT_URI)
				.withValue(BaseColumns._ID, "10001")
				.withValue("usercreatesetting", "0")
				.isSupported(true);
			
			logger.fine("LG UserCreateSetting field supported: " + deviceSupportsUserCreateSettingFields);
		}
		
		if(deviceSupportsProtocolFields==null) {
			deviceSupportsProtocolFields = new ContentInsertSupported(this.getContentResolver(), Telephony.Carriers.CONTENT_URI)
				.withValue(BaseColumns._ID, "10001")
				.withValue("protocol", "")
				.isSupported(true);
			
			logger.fine("PROTOCOL Fields field supported: " + deviceSupportsProtocolFields);
		}
		if(deviceSupportsRoamingProtocolFields==null) {
			deviceSupportsRoamingProtocolFields = new ContentInsertSupported(this.getContentResolver(), Telephony.Carriers.CONTENT_URI)
				.withValue(BaseColumns._ID, "10001")
				.withValue("roaming_protocol", "")
				.isSupported(true);
			
			logger.fine("Roaming Protocol field supported: " + deviceSupportsRoamingProtocolFields);
		}
		if(deviceSupportsPreferTypeFields==null) {
			deviceSupportsPreferTypeFields = new ContentInsertSupported(this.getContentResolver(), Telephony.Carriers.CONTENT_URI)
				.withValue(BaseColumns._ID, "10001")
				.withValue("prefertype", "0")
				.isSupported(true);
			
			logger.fine("Prefer Type field supported: " + deviceSupportsPreferTypeFields);
		}
		
		// Probing happens above before any removal, so every flag is non-null by the time it is
		// unboxed here.
		if (!deviceSupportsDefaultSettingApnFields) {
			contentValues.remove("defaultsetting");
		}
		if (!deviceSupportsSPNFields) {
			contentValues.remove("spn");
		}
		if (!deviceSupportsDefaultApnFields) {
			contentValues.remove("default_apn");
		}
		if (!deviceSupportsCustomSettingFields) {
			contentValues.remove("custom_setting");
		}
		if (!deviceSupportsExtraidFields) {
			contentValues.remove("extraid");
		}
		if (!deviceSupportsUserCreateSettingFields) {
			contentValues.remove("usercreatesetting");
		}
		if (!deviceSupportsProtocolFields) {
			contentValues.remove("protocol");
		}
		if (!deviceSupportsRoamingProtocolFields) {
			contentValues.remove("roaming_protocol");
		}
		if (!deviceSupportsPreferTypeFields) {
			contentValues.remove("prefertype");
		}
	}

	/**
	 * Reads one column of the first row under the preferred-APN URI; callers treat null as no
	 * preferred APN being set.
	 */
	private String getCurrentPreferApnValue(String columnName) {
		return ContentUriUtils.getFirstString(this.getContentResolver(), Telephony.PreferredApn.CONTENT_URI, columnName);
	}

	/**
	 * SEMC versions starting with 1.0, 1.1, 1.5 or 1.9 count as offline. The test is on the prefix
	 * only, so "1.10.2" starts with "1.1" and is offline, while "2.0" is online.
	 */
	private boolean isSemcVersionOnline() {
		String version = PackageInformation.getVersion(context);
		
		return !version.startsWith("1.0") && !version.startsWith("1.1") && !version.startsWith("1.5") && !version.startsWith("1.9");
	}
	
	/**
	 * Inserts one row into the carriers table only when the handle from preRestore is open. The
	 * insert's return value is not checked.
	 */
	private void insertApnRow(ContentValues content) {
		try {
			if (telephonyDb.isOpen()) {
				telephonyDb.insert(TABLE_CARRIERS,null,content);
			}
		} catch (SQLiteException e) {
			// The failure is only logged, so that row is lost and the restore carries on with the
			// next one.
			logger.log(Level.SEVERE, "Probably not sign with uid.phone? Cannot access database, database path: " + TELEPHONY_DATABASE_PATH + ": " + e.getMessage());
		}
	}
	
	/**
	 * Deletes one carriers row by _ID, binding the id as a parameter rather than placing it in the
	 * SQL text.
	 */
	private void deleteApnRow(String id) throws IOException {
		try {
			if (telephonyDb.isOpen()) {
				int items = telephonyDb.delete(TABLE_CARRIERS, "_id=?", new String[]{id});
				logger.finest("Deleted items count is " + items);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Probably not sign with uid.phone? Cannot access database, database path: " + TELEPHONY_DATABASE_PATH, e);
			// The original exception is logged on the line above but not attached here; preRestore
			// catches this and continues with the next row.
			throw new IOException("Cannot access database");
		}
	}
}
