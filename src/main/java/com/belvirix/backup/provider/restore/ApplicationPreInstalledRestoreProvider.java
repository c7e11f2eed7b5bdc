/*
 * Holds only the constant that identifies pre-installed application entries in a backup image.
 */
package com.belvirix.backup.provider.restore;

import com.belvirix.backup.imagefile.EntryType;

public class ApplicationPreInstalledRestoreProvider {
    public static final EntryType ENTRY_ID = EntryType.ApplicationsPreInstalled;
}
