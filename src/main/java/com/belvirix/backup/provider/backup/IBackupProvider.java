package com.belvirix.backup.provider.backup;

import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.IPriorityProvider;
import com.belvirix.backup.provider.ProviderContext;

/**
 * The interface that a backup provider collaborates with the backup engine with.  A backup provider exposes
 * various methods for interacting within the backup process.  The backup process is to:
 * 1. <b>buildIndex</b> - called during the index building phase of a backup to ascertain if a backup provider
 * is supported and it's index information.
 * 2. <b>backup</b> - backup is called to execute and backup the index.
 */
public interface IBackupProvider extends IPriorityProvider
{
    /**
     * Called before backup with the context shared between providers; the memo providers pass
     * media image id lists to each other through it.
     */
    public void preBackup(ProviderContext context);
    public void buildIndex(Index index) throws Exception;
    public void postBackup();
    /**
     * Runs after buildIndex and writes the entries this provider added to the index.
     */
    public void backup(IImageWriter writer, Index index) throws Exception;
    public boolean isContentCompressible();
}
