/*
 * Restores one name/value system setting per backup entry. restoreItem checks the entry type and
 * lets ContentProviderRestore read the entry's "name" and "value" properties into ContentValues,
 * with this class as the inspector that passes every row. It then hands the pair to a restore
 * action. Actions are injected as a map keyed by setting name, and names without an entry go to
 * the injected default action. A few names are skipped outright, and an entry without a name
 * writes nothing.
 */
package com.belvirix.backup.provider.restore;

import android.content.ContentValues;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.belvirix.backup.content.ContentProviderRestore;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentValuesInspector;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.android.content.IContentResolver;

import java.util.Map;
import java.util.logging.Logger;

public class SystemSettingsRestoreProvider extends RestoreProviderBase implements IContentValuesInspector {

	public static final EntryType ENTRY_ID = EntryType.SystemSettings;
	
	private static final String[] SYSTEM_SETTINGS_RESTORE_PROPERTIES = {
		"name",
		"value",
	};
	
	private final IContentResolver contentResolver;
	/**
	 * Handlers keyed by the exact setting name; a lookup is a plain string key match.
	 */
	private final Map<String, ISystemSettingRestoreAction> restoreActions;
	private final ISystemSettingRestoreAction defaultRestoreAction;
	private final Logger logger;
	
	@Inject
	public SystemSettingsRestoreProvider(IContentResolver contentResolver,
			Map<String, ISystemSettingRestoreAction> restoreActions,
			@Named("Default Restore Action")
			ISystemSettingRestoreAction defaultRestoreAction,
			Logger logger) {
		super(Category.SystemSettings, ENTRY_ID);
		
		this.contentResolver = contentResolver;
		this.restoreActions = restoreActions;
		this.defaultRestoreAction = defaultRestoreAction;
		this.logger = logger;
	}

	@Override
	public void preRestore(ProviderContext providerContext) {
	}

	@Override
	public void restoreItem(EntryHeader header, IImageReader imageReader)
			throws Exception {
		if (header.getEntryType() != ENTRY_ID.getValue()) {
			logger.severe("EntryType " + header.getEntryType() + " is not SystemSettings");
			throw new ImageFileFormatException("EntryType does not match");
		}

		// Filtered to name and value only; passing this as inspector makes onContentValues below
		// the per-row gate.
		ContentProviderRestore providerRestore = new ContentProviderRestore(imageReader, 
				new IncludePropertyFilter(SYSTEM_SETTINGS_RESTORE_PROPERTIES),
				this);
		ContentValues contentValues = providerRestore.buildContentValues(contentResolver, header);
		
		String name = contentValues.getAsString("name");
		String value = contentValues.getAsString("value");

		// A null name leaves nothing to write, while a null value is passed on to the action as
		// is.
		if (name != null) {
			logger.finest("Restore system setting " + name + "=" + value);
			// These three names return before reaching any action, so their backed-up values never
			// overwrite the device's.
			if (name.equals("lock_pattern_autolock") || 
					name.equals("ringtone") || 
					name.equals("notification_sound")) {				
				return;
			}
			if (name != null && name.equals("font_scale"))
				logger.finest("Found font_scale");
			// e.g. "font_scale" goes to its own action if the map holds that key and to the
			// default action otherwise; either way, setValue runs before notify.
			if (restoreActions.containsKey(name)) {
				ISystemSettingRestoreAction action = restoreActions.get(name);
				action.setValue(name, value);
				action.notify(name, value);
			} else {
				defaultRestoreAction.setValue(name, value);
				defaultRestoreAction.notify(name, value);

			}
		}		
	}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		return true;
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		// Accepts every row; column selection is done by the include filter.
		return ContentValuesResult.Process;
	}

}
