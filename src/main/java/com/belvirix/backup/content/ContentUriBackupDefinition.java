/*
 * Holds the settings that drive backing up and indexing one content source: a URI resolver, entry
 * type, optional item resolver, query builder, column type selector, content indexer and version.
 * Instances come from the nested builder, either through build or through the builder-taking
 * constructor, and both copy the same seven values. The Uri convenience constructors wrap the URI
 * in an IdentityUriResolver. After construction, only the item resolver can change, via
 * setItemResolver.
 */
package com.belvirix.backup.content;

import android.net.Uri;

import com.belvirix.android.content.IQueryBuilder;
import com.belvirix.android.content.QueryBuilder;
import com.belvirix.backup.imagefile.EntryType;

/**
 * The ContentUriBackupDefinition class is used to define the top level attributes associated with a backup uri
 * 
 * 
 */
public class ContentUriBackupDefinition 
{
    /**
     * Null when the builder's hasVersion was never called.
     */
    private Short version;
    private IUriResolver uriResolver;
    private EntryType entryType;
	private IColumnTypeSelector columnTypeSelector;
    private IContentIndexer contentIndexer;

    /**
     * Null unless set by hasSubDirectory, backupUriByItem or setItemResolver.
     */
    private BackupUriByItemResolver itemResolver;
    private IQueryBuilder queryBuilder;

    public ContentUriBackupDefinition(Uri contentUri, EntryType entryType) 
    {
        // Delegates through a builder, so every public constructor path ends in the same field
        // assignments.
        this(create(contentUri, entryType));
    }

    public ContentUriBackupDefinition(Uri contentUri, EntryType entryType,
            QueryBuilder queryBuilder) {
        // The given query builder replaces the builder's default one.
        this(create(contentUri, entryType).withQueryBuilder(queryBuilder));
    }

    public ContentUriBackupDefinition(IUriResolver uriResolver, EntryType entryType)
    {
        this(create(uriResolver, entryType));
    }

    public ContentUriBackupDefinition(ContentUriBackupDefinitionBuilder builder)
    {
        // Reads the builder's current values once; later changes to the builder do not affect this
        // instance.
        this(builder.getUriResolver(),
                builder.getItemResolver(), builder.getQueryBuilder(),
                builder.getEntryType(), builder.getColumnTypeSelector(), builder.getContentIndexer(),
                builder.getVersion());
    }

    /**
     * Protected so subclasses can supply all seven values directly; no argument is checked for
     * null.
     */
    protected ContentUriBackupDefinition(IUriResolver uriResolver,
            BackupUriByItemResolver itemResolver, IQueryBuilder queryBuilder,
            EntryType entryType, IColumnTypeSelector columnTypeSelector, IContentIndexer contentIndexer,
            Short version) 
    {
        this.uriResolver = uriResolver;
        this.itemResolver = itemResolver;
        this.queryBuilder = queryBuilder;
        this.entryType = entryType;
		this.columnTypeSelector = columnTypeSelector;
        this.contentIndexer = contentIndexer;
        this.version = version;
    }

    public static ContentUriBackupDefinitionBuilder create(Uri contentUri, EntryType entryType)
    {
        // Wraps the fixed URI in an IdentityUriResolver, so both factories yield the same builder
        // type.
        return new ContentUriBackupDefinitionBuilder(
                new IdentityUriResolver(contentUri), entryType);
    }

    public static ContentUriBackupDefinitionBuilder create(IUriResolver uriResolver,
            EntryType entryType)
    {
        return new ContentUriBackupDefinitionBuilder(uriResolver, entryType);
    }

    public IUriResolver getContentUriResolver() {
        return uriResolver;
    }

    public EntryType getEntryType() {
        return entryType;
    }

    public IColumnTypeSelector getColumnTypeSelector() {
		return this.columnTypeSelector;
	}

    /**
	 * @return true if a custom IColumnTypeSelector has been provided
	 */
	public boolean hasCustomColumnTypeSelector()
	{
		return this.columnTypeSelector != null;
	}

    public BackupUriByItemResolver getItemResolver() {
        return itemResolver;
    }

    public IContentIndexer getContentIndexer() {
        return contentIndexer;
    }

	/**
	 * @return true if an Indexer has been provided
	 */
	public boolean hasContentIndexer()
	{
		return this.contentIndexer != null;
	}
	
    public Short getVersion() {
        return version;
    }
    
    public IQueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    public boolean hasItemResolver() {
        return itemResolver != null;
    }
    
    /**
     * The only setter; it can add, replace or clear (with null) the item resolver after
     * construction.
     */
    public void setItemResolver(BackupUriByItemResolver itemResolver){
      this.itemResolver = itemResolver;
    }

    /**
     * Builder class used to construct an instance of a ContentUriBackupDefinition
     * 
     */
    public static class ContentUriBackupDefinitionBuilder
    {
        /**
         * Final and set only in the constructor; the remaining options default to null, except the
         * query builder.
         */
        private final IUriResolver uriResolver;
        private final EntryType entryType;
		private IColumnTypeSelector columnTypeSelector;
        private IContentIndexer contentIndexer;

        private BackupUriByItemResolver itemResolver;
        private IQueryBuilder queryBuilder;

        private Short version;

        public ContentUriBackupDefinitionBuilder(IUriResolver uriResolver, EntryType entryType)
        {
            this.uriResolver = uriResolver;
            this.entryType = entryType;
            // Defaults to a fresh QueryBuilder, so definitions built without withQueryBuilder
            // still have one.
            this.queryBuilder = QueryBuilder.create();
        }

        public ContentUriBackupDefinitionBuilder withColumnTypeSelector(IColumnTypeSelector selector)
		{
			this.columnTypeSelector = selector;
			return this;
		}
        
        public ContentUriBackupDefinitionBuilder withContentIndexer(IContentIndexer contentIndexer)
        {
            this.contentIndexer = contentIndexer;
            return this;
        }

        public ContentUriBackupDefinitionBuilder withQueryBuilder(
                IQueryBuilder queryBuilder)
        {
            this.queryBuilder = queryBuilder;
            return this;
        }

        public ContentUriBackupDefinitionBuilder hasSubDirectory(String subDirectory)
        {
            // Shares the itemResolver field with backupUriByItem, so whichever of the two is
            // called last wins.
            this.itemResolver = new SubDirectoryBackupUriByItemResolver(subDirectory);
            return this;
        }

        public ContentUriBackupDefinitionBuilder hasVersion(Short version)
        {
            this.version = version;
            return this;
        }

        public ContentUriBackupDefinitionBuilder backupUriByItem(BackupUriByItemResolver itemResolver)
        {
            this.itemResolver = itemResolver;
            return this;
        }

        public IColumnTypeSelector getColumnTypeSelector() {
			return this.columnTypeSelector;
		}

        public IContentIndexer getContentIndexer() {
            return contentIndexer;
        }

        public EntryType getEntryType() {
            return entryType;
        }

        public IQueryBuilder getQueryBuilder() {
            return queryBuilder;
        }

        public IUriResolver getUriResolver() {
            return uriResolver;
        }

        public Short getVersion() {
            return version;
        }

        public BackupUriByItemResolver getItemResolver() {
            return itemResolver;
        }

        public ContentUriBackupDefinition build()
        {
            // Passes the builder's values in the same order as the builder-taking constructor, so
            // both give equal definitions.
            return new ContentUriBackupDefinition(getUriResolver(), getItemResolver(), getQueryBuilder(),
                    getEntryType(), getColumnTypeSelector(), getContentIndexer(), getVersion());
        }
    }
}
