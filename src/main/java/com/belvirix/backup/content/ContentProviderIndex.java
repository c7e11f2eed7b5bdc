/*
 * Fills an Index with per-category entry counts read from content providers, or marks an entry
 * unsupported when the provider rejects the URI. indexUri counts matching rows through the
 * resolver. indexUriByContent sums a per-row count from an IContentIndexer over a full query.
 * indexUriByItem runs indexUri on each item URI. Errors whose messages match known rejection texts
 * become an unsupported mark; other errors are rethrown.
 */
package com.belvirix.backup.content;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.IQueryBuilder;
import com.belvirix.android.content.QueryBuilder;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The ContentProviderIndex class is used to populate entries in an {@link Index}. 
 * 
 */
public class ContentProviderIndex
{
    private static Logger logger = Logger.getLogger( ContentProviderIndex.class.getName() );
    private Index index;
    private final IContentResolver contentResolver;
    private final Category category;
    
    public ContentProviderIndex(Index index, IContentResolver contentResolver, Category category)
    {
        if ( index == null )
            throw new IllegalArgumentException("index cannot be null");
        
        if ( contentResolver == null )
            throw new IllegalArgumentException("contentResolver cannot be null");
        
        this.index = index;
        this.contentResolver = contentResolver;
        this.category = category;
    }

    public void indexUri(Uri uri, EntryType entryType, IQueryBuilder queryBuilder)
    {
    	int count;
        try
        {
            // Only the selection and its arguments are taken from the query builder.
            count = contentResolver.getCount(uri, queryBuilder.getSelection(), queryBuilder.getSelectionArgs());
        }
        catch ( IllegalArgumentException e )
        {
            // For example, a message starting "Unknown URI" marks the entry unsupported and
            // returns without a count. Any other message, or none, is rethrown.
            if ( e.getMessage() != null && ( e.getMessage().startsWith("Unknown URL") || e.getMessage().startsWith("URI") || e.getMessage().startsWith("Unknown URI") ) )
            {
                index.setCategoryEntryItemUnsupported(category, entryType);
                logger.info("Set index item " + category + "/" + entryType + " unsupported");
                return;
            }

            // An exception rethrown here is not caught by the later RuntimeException clause, since
            // catch clauses of one try do not catch each other's throws.
            throw e;
        }
        catch ( UnsupportedOperationException e )
        {
        	if ( e.getMessage() != null && e.getMessage().startsWith("Unknown URL") )
            {
                index.setCategoryEntryItemUnsupported(category, entryType);
                logger.info("Set index item " + category + "/" + entryType + " unsupported");
                return;
            }

        	throw e;
        }
        catch ( IllegalStateException e )
        {
            if ( e.getMessage() != null && ( e.getMessage().startsWith("Invalid tables") || e.getMessage().startsWith("Unrecognized URI") ) )
            {
                index.setCategoryEntryItemUnsupported(category, entryType);
                logger.info("Set index item " + category + "/" + entryType + " unsupported");
                return;
            }

            throw e;
        } catch ( SQLiteException e ) {
        	if(e.getMessage() != null && e.getMessage().startsWith("no such table"))
        	{
        		index.setCategoryEntryItemUnsupported(category, entryType);
        		logger.info("Set index item " + category + "/" + entryType + " unsupported");
        		return;
        	}
        	
        	throw e;
        } catch(SecurityException ex)
        {
        	// Any permission failure marks the entry unsupported, whatever its message, and logs
        	// the stack trace at warning level.
        	index.setCategoryEntryItemUnsupported(category, entryType);
        	logger.log(Level.WARNING, "Security exception:", ex);
        	logger.info("Set index item " + category + "/" + entryType + " unsupported" );
        	return;
        }
        catch ( RuntimeException e )
        {
        	// Catch-all for other runtime failures. Unlike the clauses above, it matches the text
        	// anywhere in the message, not as a prefix.
        	if ( e.getMessage() != null && e.getMessage().contains("Unrecognized URI") )
            {
                index.setCategoryEntryItemUnsupported(category, entryType);
 
                logger.info("Set index item " + category + "/" + entryType + " unsupported");
                return;
            }

        	logger.warning("getCount() on uri " + uri + " failed");
            throw e;
        }

        // Reached only when getCount succeeded; every handled failure returns before this.
        index.updateCategoryEntryItem(category, entryType, count);
    }
    
    public void indexUriByContent( final Uri uri, final EntryType entryType, IQueryBuilder queryBuilder, final IContentIndexer contentIndexer )
    {
        int count = 0;
        try
        {
            // A null projection requests all columns, and a null sort order leaves the provider's
            // default.
            Cursor c = contentResolver.query(uri, null,
                    queryBuilder.getSelection(),
                    queryBuilder.getSelectionArgs(),
                    null);

            try
            {
                // A null cursor, or one with no rows, leaves count at 0, which is still written to
                // the index below.
                if (c != null)
                {
                    if (c.moveToFirst()) {
                        do
                        {                       
                            // Each row may add any amount; with three rows reporting 2, 0 and 5,
                            // the entry gets 7.
                            count += contentIndexer.getIndexCount(c);
                        }
                        while(c.moveToNext());
                    }
                }
            }
            finally
            {
                if(c != null){
                  c.close();
                }
            }
        }
        catch ( IllegalArgumentException e )
        {
            // Unlike indexUri, only IllegalArgumentException is mapped here, and messages starting
            // "URI" are rethrown.
            if ( e.getMessage() != null && ( e.getMessage().startsWith("Unknown URL") || e.getMessage().startsWith("Unknown URI") ) )
            {
                index.setCategoryEntryItemUnsupported(category, entryType);
                return;
            }

            throw e;
        }

        index.updateCategoryEntryItem(category, entryType, count);
    }

  public void indexUriByItem(Uri uri, EntryType entryType,
      IQueryBuilder queryBuilder, BackupUriByItemResolver itemResolver) {
    if (itemResolver == null) {
      throw new IllegalArgumentException(
          "itemResolver cannot be null in indexUriByItem()");
    }

    try {
      for (long itemId : itemResolver.getItemIds(uri, contentResolver,
          queryBuilder)) {
        Uri indexUri = itemResolver.getItemUri(itemId);
        logger.finest("indexUriByItem() uri=" + indexUri);
        // Each item gets its own indexUri call with a fresh query, so the index is updated once
        // per item for the same category and entry type.
        indexUri(indexUri, entryType, QueryBuilder.create());
      }
    } catch (IllegalArgumentException e) {
      // Catches failures from enumerating ids or building item URIs, and those rethrown by
      // indexUri. Items after the failing one are not indexed.
      if (e.getMessage() != null && (e.getMessage().startsWith("Unknown URL")
          || e.getMessage().startsWith("Unknown URI"))) {
        index.setCategoryEntryItemUnsupported(category, entryType);
      } else {
        throw e;
      }
    }
  }
}
