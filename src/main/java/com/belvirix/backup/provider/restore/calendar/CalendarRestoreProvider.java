/*
 * Declares the restore provider for the Calendar entry type in the Calendar category by passing
 * the type to ObsoleteRestoreProvider with false as the third argument. It adds no behaviour of
 * its own.
 */
package com.belvirix.backup.provider.restore.calendar;

import com.google.inject.Inject;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.restore.ObsoleteRestoreProvider;

public class CalendarRestoreProvider extends ObsoleteRestoreProvider {

	public static final EntryType ENTRY_ID = EntryType.Calendar;
	
	@Inject
	public CalendarRestoreProvider(IContentResolver contentResolver,
			IContentUriMap uriMap) {
		super(Category.Calendar, ENTRY_ID, false);
	}

}
