/*
 * Contract for a restorer of one entry type. isSupported tells whether it applies to an index
 * entry, preRestore prepares the target, and restoreItem reads one entry through the image reader.
 * The remaining hooks are named for before and after each item and after the whole restore.
 */
package com.belvirix.backup.provider.restore;

import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.provider.IProvider;
import com.belvirix.backup.provider.ProviderContext;

public interface IRestoreProvider extends IProvider {
    void preRestoreItem();
    void postRestoreItem();
    void preRestore(ProviderContext providerContext);
    void postRestore() throws RestoreProviderException;
    void restoreItem(EntryHeader header, IImageReader imageReader)
            throws Exception;
    boolean isSupported(Index index, ImageEntryHeader imageEntryHeader);
    public void setImageFileInfo(ImageFileInfo imageFileInfo);
}
