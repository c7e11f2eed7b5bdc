package com.belvirix.backup.provider.backup;

import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.PropertyValue;

/**
 * Sees each property value before it is added to a container being backed up.
 */
public interface BackupPropertyInspector {
	void onProperty(String name, PropertyValue value, EntryType entryType) throws Exception;
}
