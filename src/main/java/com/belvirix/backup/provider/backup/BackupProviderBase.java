/*
 * Supplies the shared state and default lifecycle for backup providers tied to one Category and
 * one EntryType. The constructors store the category, the entry type, an optional version and a
 * compressibility flag, which the getters expose. During a run, preBackup announces the category
 * through the event aggregator, and backup writes one entry header to the image writer, versioned
 * only when a version was given; postBackup does nothing. Subclasses can override these steps and
 * getPriority, whose default sits in the middle of the allowed range.
 */
package com.belvirix.backup.provider.backup;

import com.belvirix.backup.engine.CategoryInProgressEvent;
import com.belvirix.backup.engine.CategoryInProgressEventArgs;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryHeaderFactory;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.events.EventAggregator;

/*
 *  Base class for BackupProviders that are defined by a Category and an EntryType
 * 
 */
public abstract class BackupProviderBase implements IBackupProvider {

	private ProviderContext providerContext;

	private Category category;
	private EntryType entryType;
	/**
	 * Fixed at construction and reported by isContentCompressible; it is true unless the boolean
	 * constructor or the four-argument constructor passes false.
	 */
	private final boolean contentCompressible;
	/**
	 * Null means backup writes a header without a version; it is set only through the constructors
	 * that take a Short.
	 */
	private Short version;

	/*
	 * Helpers to define the range and defaults for this provider's priority
	 * 
	 */
	public final int BACKUP_PROVIDER_MAX_PRI		= 1000;
	public final int BACKUP_PROVIDER_MIN_PRI		= 0;
	public final int BACKUP_PROVIDER_DEFAULT_PRI	= 500;
	
	public final int BACKUP_PROVIDER_APP_SETTING_PRI		= BACKUP_PROVIDER_DEFAULT_PRI;
	public final int BACKUP_PROVIDER_CONTACTS_CONTRACT_PRI	= BACKUP_PROVIDER_DEFAULT_PRI;
	public final int BACKUP_PROVIDER_WALLPAPER_LIVE_PRI	    = BACKUP_PROVIDER_DEFAULT_PRI;
	public final int BACKUP_PROVIDER_MEDIA_PRI 	            = BACKUP_PROVIDER_DEFAULT_PRI;
	public final int BACKUP_PROVIDER_SMS_PRI 	            = BACKUP_PROVIDER_DEFAULT_PRI;
	/**
	 * These are offsets from the default of 500: 500 + 100 gives 600 here, and the MMS and
	 * preferred APN values below give 500 - 100 = 400, while the rest stay at 500.
	 */
	public final int BACKUP_PROVIDER_MESSAGE_PACKAGE_PRI    = BACKUP_PROVIDER_DEFAULT_PRI + 100;
	public final int BACKUP_PROVIDER_MMS_PRI 	            = BACKUP_PROVIDER_DEFAULT_PRI - 100;
	public final int BACKUP_PROVIDER_TELEPHONY_CARRIERS 	= BACKUP_PROVIDER_DEFAULT_PRI;
	public final int BACKUP_PROVIDER_TELEPHONY_PREFERRED_APN = BACKUP_PROVIDER_DEFAULT_PRI - 100;
	public final int BACKUP_PROVIDER_RICHNOTE_MEDIA_AUDIO_PRI = BACKUP_PROVIDER_DEFAULT_PRI + 100;		


    /**
     * Content is treated as compressible.
     */
    public BackupProviderBase(final Category category, final EntryType entryType, final Short version) {
        this(category, entryType, version ,true);
    }

    /**
     * Leaves the version null and marks content as compressible.
     */
    public BackupProviderBase(final Category category, final EntryType entryType) {
        this(category, entryType, null ,true);
    }
	
	/**
	 * Leaves the version null, so backup writes an unversioned header.
	 */
	public BackupProviderBase(final Category category, final EntryType entryType, final boolean contentCompressible) {
        this(category, entryType, null , contentCompressible);
	}

    public BackupProviderBase(final Category category, final EntryType entryType, final Short version, final boolean contentCompressible) {
        this.category = category;
        this.entryType = entryType;
        this.contentCompressible = contentCompressible;
        this.version = version;
    }

	@Override
	public int getPriority() {
		// Returns 500, midway between the minimum of 0 and the maximum of 1000; subclasses may
		// override it.
		return BACKUP_PROVIDER_DEFAULT_PRI;
	}	

	@Override
	public void preBackup(ProviderContext providerContext) {
		// Publishes a CategoryInProgressEventArgs for this provider's category to the observers
		// registered for CategoryInProgressEvent.
		EventAggregator.getInstance().getObservers(CategoryInProgressEvent.class).publish(new CategoryInProgressEventArgs(getCategory()));
	}

	@Override
	public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
        EntryHeader dataEntryHeader;
        // The version decides which factory method is used, so unversioned providers keep the
        // plain header form.
        if(version == null) {
		    //Data
		    dataEntryHeader = EntryHeaderFactory.getCurrent().CreateHeaderWithType(getCategory(), getEntryType());
        } else {
            dataEntryHeader = EntryHeaderFactory.getCurrent().CreateHeaderWithTypeAndVersion(getCategory(), getEntryType(), version);
        }

		// This base implementation writes only the header.
		dataEntryHeader.write(imageFileWriter);
	}

	@Override
	public void postBackup() {
	}

	@Override
	public Category getCategory() {
		return this.category;
	}

	@Override
	public EntryType getEntryType() {
		return this.entryType;
	}
	
	@Override
	public boolean isContentCompressible() {
		return this.contentCompressible;
	}	

}
