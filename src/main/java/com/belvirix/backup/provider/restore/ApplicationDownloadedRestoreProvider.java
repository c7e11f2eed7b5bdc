/*
 * Holds only the constant that identifies downloaded-application entries in a backup image.
 */
package com.belvirix.backup.provider.restore;

import com.belvirix.backup.imagefile.EntryType;

public class ApplicationDownloadedRestoreProvider {
    public static final EntryType ENTRY_ID = EntryType.ApplicationsDownloaded;
}
