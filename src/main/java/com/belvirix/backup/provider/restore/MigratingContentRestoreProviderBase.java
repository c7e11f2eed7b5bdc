/*
 * Abstract restore provider in which one PropertyMapDefinition drives both steps of row handling:
 * it supplies the property filter passed to the base class, and after the base class accepts a row
 * it rewrites that row's properties.
 */
package com.belvirix.backup.provider.restore;

import android.content.ContentValues;
import android.net.Uri;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IUriBuilder;
import com.belvirix.backup.content.PropertyMapDefinition;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.index.Category;

public abstract class MigratingContentRestoreProviderBase extends ContentRestoreProviderBase {
    /**
     * Supplies the property filter at construction time and maps properties on every accepted row.
     */
    private final PropertyMapDefinition propertyMap;
    
    public MigratingContentRestoreProviderBase(final Category category,
                                               final EntryType entryId,
                                               final IContentResolver contentResolver,
                                               final IContentUriMap contentUriMap,
                                               final PropertyMapDefinition propertyMap,
                                               final IUriBuilder uriBuilder,
                                               final Uri contentUri,
                                               final String contentUriIdField) {
        super(category, 
              entryId, 
              contentResolver, 
              contentUriMap, 
              propertyMap.getPropertyFilter(),
              uriBuilder,
              contentUri,
              contentUriIdField);
        
        this.propertyMap = propertyMap;
    }
    
    @Override
    public ContentValuesResult onContentValues(ContentValues contentValues) {
        ContentValuesResult result;
        
        // A row the base class skips is returned as Skip without being mapped; any other row has
        // its properties rewritten in place by mapProperties and is returned as Process.
        if (super.onContentValues(contentValues) == ContentValuesResult.Skip) {
            result = ContentValuesResult.Skip;
        }
        else {
            this.propertyMap.mapProperties(contentValues);
            result = ContentValuesResult.Process;
        }
        
        return result;
    }
}
