/*
 * Backs up a fixed set of content provider URIs as entries of one category, on top of
 * BackupProviderBase. The constructors store the resolver and the definitions and also index the
 * definitions by entry type, rejecting duplicates. buildIndex counts each URI through
 * ContentProviderIndex and can add one placeholder item for the root entry. backup can write that
 * root entry, then calls the onBeginContentBackup hook and writes every supported URI through one
 * ContentProviderBackup. The createPlaceholderEntry flag is read by both buildIndex and backup, so
 * subclasses change it in their constructor, before either runs.
 */
package com.belvirix.backup.provider.backup;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentProviderBackup;
import com.belvirix.backup.content.ContentProviderIndex;
import com.belvirix.backup.content.ContentUriBackupDefinition;
import com.belvirix.backup.content.DefaultColumnTypeSelector;
import com.belvirix.backup.content.IColumnTypeSelector;
import com.belvirix.backup.engine.ItemCompleteEvent;
import com.belvirix.backup.engine.ItemCompleteEventArgs;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.collections.Maps;
import com.belvirix.events.EventAggregator;

import java.util.Map;
import java.util.logging.Logger;

public class ContentBackupProviderBase extends BackupProviderBase {
    private static Logger logger = Logger.getLogger(ContentBackupProviderBase.class.getName());

    /**
     * Built from contentUriDefinitions, so it holds the same definitions; it serves only
     * getDefinition lookups.
     */
    private Map<EntryType, ContentUriBackupDefinition> contentUriDefinitionsMap;
    /**
     * Kept in the order given; buildIndex, backup and markProviderUnsupported all iterate this
     * array, so URIs are indexed and written in declaration order.
     */
    private ContentUriBackupDefinition[] contentUriDefinitions;
    private final IContentResolver contentResolver;
    /**
     * Defaults to true in every constructor: the root entry then counts as one index item and is
     * written by the superclass before the URIs.
     */
    private boolean createPlaceholderEntry;

    /**
     * The four constructors differ only in which superclass constructor gets the optional version
     * and compression flag; each then does the same setup and throws IllegalStateException if two
     * definitions share an entry type.
     */
    public ContentBackupProviderBase(Category category,
                                         EntryType rootEntry,
                                         IContentResolver contentResolver,
                                         ContentUriBackupDefinition[] contentUriDefinitions) {
        super(category, rootEntry);
        this.contentResolver = contentResolver;
        setContentUriDefinitionsMap(contentUriDefinitions);
        this.createPlaceholderEntry = true;
    }

	public ContentBackupProviderBase(Category category,
                                     EntryType rootEntry,
                                     short version,
                                     IContentResolver contentResolver,
                                     ContentUriBackupDefinition[] contentUriDefinitions) {
        super(category, rootEntry, version);
        this.contentResolver = contentResolver;
        setContentUriDefinitionsMap(contentUriDefinitions);
        this.createPlaceholderEntry = true;
	}

    public ContentBackupProviderBase(Category category,
                                     EntryType rootEntry,
                                     boolean contentCompressible,
                                     IContentResolver contentResolver,
                                     ContentUriBackupDefinition[] contentUriDefinitions) {
        super(category, rootEntry, contentCompressible);
        this.contentResolver = contentResolver;
        setContentUriDefinitionsMap(contentUriDefinitions);
        this.createPlaceholderEntry = true;
    }

 	public ContentBackupProviderBase(Category category,
                                     EntryType rootEntry,
                                     short version,
                                     boolean contentCompressible,
                                     IContentResolver contentResolver,
                                     ContentUriBackupDefinition[] contentUriDefinitions) {
        super(category, rootEntry, version, contentCompressible);
        this.contentResolver = contentResolver;
        setContentUriDefinitionsMap(contentUriDefinitions);
        this.createPlaceholderEntry = true;
 	}

    /**
     * Stores the array and rebuilds the lookup map from it; a null array fails with a
     * NullPointerException in the loop.
     */
    private void setContentUriDefinitionsMap(ContentUriBackupDefinition[] contentUriDefinitions) {
        this.contentUriDefinitions = contentUriDefinitions;
        this.contentUriDefinitionsMap = Maps.newHashMap();
        for (ContentUriBackupDefinition def : contentUriDefinitions) {
            // Checked before put because put would silently replace the earlier definition, e.g.
            // two definitions both using LauncherFavoritesNew would leave one unreachable through
            // getDefinition.
            if (this.contentUriDefinitionsMap.containsKey(def.getEntryType()))
                throw new IllegalStateException("Cannot add duplicate EntryType " + def.getEntryType());
            this.contentUriDefinitionsMap.put(def.getEntryType(), def);
        }
    }

    protected IContentResolver getContentResolver() {
        return contentResolver;
    }

    protected void setCreatePlaceholderEntry(boolean createPlaceholderEntry) {
        this.createPlaceholderEntry = createPlaceholderEntry;
    }

    /**
     * Returns null for an entry type that none of the definitions uses.
     */
    protected ContentUriBackupDefinition getDefinition(EntryType entryType) {
        return this.contentUriDefinitionsMap.get(entryType);
    }

    /**
     * Marks the root entry and every content URI entry of this provider unsupported in the index.
     */
    protected void markProviderUnsupported(Index index) {
        index.setCategoryEntryItemUnsupported(getCategory(), getEntryType());
        for (ContentUriBackupDefinition entry : contentUriDefinitions) {
            index.setCategoryEntryItemUnsupported(getCategory(), entry.getEntryType());
        }
    }

    @Override
    public void buildIndex(Index index) throws Exception {
        // A fresh indexer per call, bound to this index, the resolver and this provider's
        // category.
        ContentProviderIndex indexer = new ContentProviderIndex(index, contentResolver, getCategory());

        for (ContentUriBackupDefinition entry : contentUriDefinitions) {
            // An item resolver takes precedence over a content indexer, so a definition carrying
            // both is indexed by item only; the URI is resolved again through getUri on every
            // call.
            if (entry.hasItemResolver()) {
                // If there is a custom item resolver definition
                indexer.indexUriByItem(entry.getContentUriResolver().getUri(this.contentResolver),
                        entry.getEntryType(),
                        entry.getQueryBuilder(),
                        entry.getItemResolver());
            } else if (entry.hasContentIndexer()) {
                // If there is a custom content indexer definition
                indexer.indexUriByContent(entry.getContentUriResolver().getUri(this.contentResolver),
                                          entry.getEntryType(),
                                          entry.getQueryBuilder(),
                                          entry.getContentIndexer());
            } else {
                // Definitions with neither hook are counted by a plain query.
                indexer.indexUri(entry.getContentUriResolver().getUri(this.contentResolver),
                                 entry.getEntryType(),
                                 entry.getQueryBuilder());
            }
        }

        // With the placeholder on, the root entry is counted as exactly one item, even though its
        // rows come from the URI entries.
        if (createPlaceholderEntry)
            index.updateCategoryEntryItem(getCategory(), getEntryType(), 1);
    }

    @Override
    public void backup(IImageWriter imageFileWriter, Index index) throws Exception {
        // The root entry is written only if the placeholder is on and the index still reports it
        // supported; exactly one item-complete event is published for it.
        if (createPlaceholderEntry && index.isEntrySupported(getCategory(), getEntryType())) {
            super.backup(imageFileWriter, index);

            EventAggregator.getInstance()
                           .getObservers(ItemCompleteEvent.class)
                           .publish(new ItemCompleteEventArgs(getCategory()));
        }

        // One default selector is shared by all definitions that have no custom selector.
        IColumnTypeSelector defaultColTypeSelector = new DefaultColumnTypeSelector();
        ContentProviderBackup writer = new ContentProviderBackup(imageFileWriter, contentResolver, getCategory());
        // The hook runs before any URI is written, so anything it installs on the writer, such as
        // a property inspector, sees every row of every entry.
        this.onBeginContentBackup(writer);

        for (ContentUriBackupDefinition entry : contentUriDefinitions) {
            logger.fine("Item " + getCategory() + "/" + entry.getEntryType() + " isSupported: " + index.isEntrySupported(getCategory(), entry.getEntryType()));
            // Entries marked unsupported in the index, e.g. by markProviderUnsupported, are
            // skipped entirely.
            if (index.isEntrySupported(getCategory(), entry.getEntryType()) == true) {
                IColumnTypeSelector columnTypeSelector;
                if (entry.hasCustomColumnTypeSelector()) {
                    columnTypeSelector = entry.getColumnTypeSelector();
                } else {
                    columnTypeSelector = defaultColTypeSelector;
                }

                // There is no content indexer branch here: a definition with a content indexer is
                // written through backupUri, and its indexer only affects the counts in
                // buildIndex.
                if (entry.hasItemResolver()) {
                    // Is there a custom item resolver?
                    writer.backupUriByItem(entry.getContentUriResolver().getUri(this.contentResolver),
                                           entry.getEntryType(),
                                           entry.getQueryBuilder(),
                                           entry.getItemResolver(),
                                           entry.getVersion(),
                                           columnTypeSelector);
                } else {
                    writer.backupUri(entry.getContentUriResolver().getUri(this.contentResolver),
                                     entry.getEntryType(),
                                     entry.getQueryBuilder(),
                                     entry.getVersion(),
                                     columnTypeSelector);
                }
            }
        }
    }

    /**
     * This method is called at the beginning of backup
     * @param writer the ContentProviderBackup object used to write the backup
     */
    protected void onBeginContentBackup(ContentProviderBackup writer) { }
}
