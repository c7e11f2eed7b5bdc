/*
 * Holds only the constant that identifies the general applications entry type in a backup image.
 */
package com.belvirix.backup.provider.restore;

import com.belvirix.backup.imagefile.EntryType;

public class ApplicationRestoreProvider {
    public static final EntryType ENTRY_ID = EntryType.Applications;
}
