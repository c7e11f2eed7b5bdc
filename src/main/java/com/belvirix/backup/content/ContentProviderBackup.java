/*
 * Copies the rows of a content URI into a backup image, one container per row. backupUri walks the
 * URI with a ContentWalker. Its listener opens a fresh BufferedContainer at each row start and
 * passes every column value to the optional property inspector before adding it to the container.
 * At row end it lets the optional container inspector veto the write, then publishes an
 * item-complete event. backupUriByItem enumerates item ids through a resolver and runs backupUri
 * once per item URI. Both inspector fields are read on each callback, so set them before calling a
 * backup method.
 */
package com.belvirix.backup.content;

import android.net.Uri;
import android.os.Build;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.IQueryBuilder;
import com.belvirix.android.content.QueryBuilder;
import com.belvirix.backup.engine.ItemCompleteEvent;
import com.belvirix.backup.engine.ItemCompleteEventArgs;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.PropertyValue;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.backup.BackupPropertyInspector;
import com.belvirix.events.EventAggregator;

import java.util.logging.Logger;

public class ContentProviderBackup
{
  private static Logger logger = Logger.getLogger( ContentProviderBackup.class.getName() );
    
    /**
     * Optional; when null, values go straight into the container without inspection.
     */
    private BackupPropertyInspector propertyInspector;
    private final IImageWriter imageFileWriter;
    private final IContentResolver contentResolver;
    private final Category category;
    /**
     * Optional; when null, every row container is written.
     */
    private IContainerInspector containerInspector;

    public ContentProviderBackup(IImageWriter imageFileWriter,
            IContentResolver contentResolver, Category category) {
      this.imageFileWriter = imageFileWriter;
      this.contentResolver = contentResolver;
      this.category = category;
      this.propertyInspector = null;
    }

    /**
     * Backup content URI with the given query and column type selector. The backup content will then be associated with the
     * given entry type and version in the backup image.
     */
    public void backupUri(final Uri uri, final EntryType entryType, IQueryBuilder queryBuilder, final Short version, IColumnTypeSelector colTypeSelector) throws Exception {

      // The walker drives the listener below; the column type selector is passed to it unchanged.
      ContentWalker walker = new ContentWalker(contentResolver, colTypeSelector);

      // no log for samsung uris on LG devices
      boolean showLog = true;
      // Logging is skipped only when the device brand is lge, compared ignoring case, and the URI
      // text contains samsung. The backup itself runs either way.
      if (Build.BRAND.equalsIgnoreCase("lge") && uri.toString().contains("samsung")) { showLog = false; }
      if (showLog) { 
        logger.finer("Backing up content uri " + uri + " for entryType " + entryType);
      }

      walker.setOnWalkListener(new OnWalkListener()
      {
        // The current row's container, replaced at each newRow. newData and endRow rely on newRow
        // having run first, since otherwise container is null.
        BufferedContainer container;

        @Override
        public void newRow(Object context) {
          container = BufferedContainer.createForWriteWithVersion(category, entryType, version);
        }

        @Override
        public void endRow(Object context) throws Exception {
        	// Writing is the default; an inspector returning false drops this row from the image.
        	boolean backupUp = true;
        	if (containerInspector != null){
        		backupUp = containerInspector.onContainer(container, entryType);
        	}
        	
        	if(backupUp){
            container.write(imageFileWriter);          
        	}
        	
        	// Published for every row, written or dropped, so progress counts include dropped
        	// rows.
        	EventAggregator.getInstance().getObservers(ItemCompleteEvent.class).publish(new ItemCompleteEventArgs(category));
        }

        @Override
        public void newData(Object context, String columnName,boolean columnValue) throws Exception {
          // The inspector sees the value before it is stored; an exception it throws propagates
          // out of newData before the value is added.
          if(propertyInspector != null){
            propertyInspector.onProperty(columnName, new PropertyValue(columnValue), entryType);
          }
          container.addProperty(columnName, columnValue);
        }

        @Override
        public void newData(Object context, String columnName, byte columnValue) throws Exception {
          if(propertyInspector != null){
            propertyInspector.onProperty(columnName, new PropertyValue(columnValue), entryType);
          }
          container.addProperty(columnName, columnValue);
        }

        @Override
        public void newData(Object context, String columnName,short columnValue) throws Exception {
          if(propertyInspector != null){
            propertyInspector.onProperty(columnName, new PropertyValue(columnValue), entryType);
          }
          container.addProperty(columnName, columnValue);
        }

        @Override
        public void newData(Object context, String columnName, int columnValue) throws Exception {
          if(propertyInspector != null){
            propertyInspector.onProperty(columnName, new PropertyValue(columnValue), entryType);
          }
          container.addProperty(columnName, columnValue);
        }

        @Override
        public void newData(Object context, String columnName, long columnValue) throws Exception {
          if(propertyInspector != null){
            propertyInspector.onProperty(columnName, new PropertyValue(columnValue), entryType);
          }
          container.addProperty(columnName, columnValue);
        }

        @Override
        public void newData(Object context, String columnName, String columnValue) throws Exception {
          if(propertyInspector != null){
            propertyInspector.onProperty(columnName, new PropertyValue(columnValue), entryType);
          }
          container.addProperty(columnName, columnValue);
        }

        @Override
        public void newData(Object context, String columnName, byte[] columnValue) throws Exception {
          if(propertyInspector != null){
            propertyInspector.onProperty(columnName, new PropertyValue(columnValue), entryType);
          }
          container.addProperty(columnName, columnValue);
        }
      });

      // The third argument is null; the listener above never reads its context parameter.
      walker.walk(uri, queryBuilder, null);
    }

    public void setPropertyInspector(BackupPropertyInspector propertyInspector) {
      this.propertyInspector = propertyInspector;
    }
    
    public void setContainerInspector(IContainerInspector containerInspector){
    	this.containerInspector = containerInspector;
    }

    /**
     * Backup the URI by backing up each individual resource referenced by the original uri.
     */
	public void backupUriByItem( final Uri backupByItemUri, final EntryType backupByItemEntryType, IQueryBuilder queryBuilder, BackupUriByItemResolver itemResolver, 
	                             final Short version, IColumnTypeSelector colTypeSelector ) throws Exception 
	{
		 // The caller's query builder is used only to enumerate item ids.
		 Iterable<Long> itemIds = itemResolver.getItemIds(backupByItemUri, contentResolver, queryBuilder);
 	           
         for ( long itemId : itemIds )
         {
        	 Uri uri = itemResolver.getItemUri(itemId);
        	 // Each item is backed up with a fresh query, all under the same entry type and
        	 // version. An exception on one item stops the remaining ones.
        	 backupUri(uri, backupByItemEntryType, QueryBuilder.create(), version, colTypeSelector);
         }
		
	}

    public Category getCategory() {
        return category;
    }
}
