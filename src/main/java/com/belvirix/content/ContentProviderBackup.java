/*
 * Backs up a content Uri row by row into the image file: a ContentWalker reads each row, and the
 * listener built in BackupUri collects its columns into a fresh BufferedContainer, writes it when
 * the row ends and publishes an item-complete event. Projection, sort order and property inspector
 * are held as fields and apply to every later BackupUri call, so they must be set first.
 * BackupSubUri repeats this for a child path under each row of a parent Uri.
 */
package com.belvirix.content;

import android.database.Cursor;
import android.net.Uri;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.IColumnTypeSelector;
import com.belvirix.backup.engine.ItemCompleteEvent;
import com.belvirix.backup.engine.ItemCompleteEventArgs;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.backup.BackupPropertyInspector;
import com.belvirix.events.EventAggregator;
import com.belvirix.imagefile.BufferedContainer;
import com.belvirix.imagefile.EntryType;
import com.belvirix.imagefile.PropertyValue;
import com.belvirix.imagefile.storage.IImageWriter;

import java.util.logging.Logger;

public class ContentProviderBackup {
	private static Logger logger = Logger
			.getLogger(ContentProviderBackup.class.getName());
	private final IImageWriter imageFileWriter;
	private final IContentResolver contentResolver;
	private final Category category;
	/**
	 * Optional; when null, column values are stored without being shown to an inspector.
	 */
	private BackupPropertyInspector propertyInspector;
	/**
	 * Both are null by default and are passed straight to the walker for every Uri.
	 */
	private String[] projections;
	private String sortOrder;

	public ContentProviderBackup(IImageWriter imageFileWriter,
			IContentResolver contentResolver, Category category) {
		this.imageFileWriter = imageFileWriter;
		this.contentResolver = contentResolver;
		this.category = category;

		this.propertyInspector = null;
		this.projections = null;
		this.sortOrder = null;
	}

	public void BackupUri(final Uri uri, final EntryType entryType, IColumnTypeSelector colTypeSelector) throws Exception {
		ContentWalker walker = new ContentWalker(this.contentResolver, colTypeSelector);
		
		logger.finer("Backing up content uri " + uri + " for entryType " + entryType);
		
		walker.setOnWalkListener(new OnWalkListener() {
			// Replaced in NewRow, so the NewData and EndRow callbacks rely on NewRow having run
			// first for each row.
			BufferedContainer container;

			@Override
			public void NewRow(Object context) {
				this.container = new BufferedContainer(category, entryType);
			}

			@Override
			public void EndRow(Object context) throws Exception {
				// Each row becomes its own container and its own ItemCompleteEvent, tagged with
				// this backup's category, so listeners see one event per row.
				this.container.write(imageFileWriter);
				EventAggregator
						.getInstance()
						.getObservers(ItemCompleteEvent.class)
						.publish(new ItemCompleteEventArgs(
								ContentProviderBackup.this.category));
			}

			@Override
			public void NewData(Object context, String columnName,
					boolean columnValue) throws Exception {
				// The inspector sees each value, with the row's entry type, before it is added;
				// the same pattern repeats for every value type below.
				if (ContentProviderBackup.this.propertyInspector != null) {
					ContentProviderBackup.this.propertyInspector.onProperty(columnName, new PropertyValue(columnValue), entryType);
				}
				this.container.AddProperty(columnName, columnValue);
			}

			@Override
			public void NewData(Object context, String columnName,
					byte columnValue) throws Exception {
				if (ContentProviderBackup.this.propertyInspector != null) {
					ContentProviderBackup.this.propertyInspector.onProperty(columnName, new PropertyValue(columnValue), entryType);
				}
				this.container.AddProperty(columnName, columnValue);
			}

			@Override
			public void NewData(Object context, String columnName,
					short columnValue) throws Exception {
				if (ContentProviderBackup.this.propertyInspector != null) {
					ContentProviderBackup.this.propertyInspector.onProperty(columnName, new PropertyValue(columnValue), entryType);
				}
				this.container.AddProperty(columnName, columnValue);
			}

			@Override
			public void NewData(Object context, String columnName,
					int columnValue) throws Exception {
				if (ContentProviderBackup.this.propertyInspector != null) {
					ContentProviderBackup.this.propertyInspector.onProperty(columnName, new PropertyValue(columnValue), entryType);
				}
				this.container.AddProperty(columnName, columnValue);
			}

			@Override
			public void NewData(Object context, String columnName,
					long columnValue) throws Exception {
				if (ContentProviderBackup.this.propertyInspector != null) {
					ContentProviderBackup.this.propertyInspector.onProperty(columnName, new PropertyValue(columnValue), entryType);
				}
				this.container.AddProperty(columnName, columnValue);
			}

			@Override
			public void NewData(Object context, String columnName,
					String columnValue) throws Exception {
				if (ContentProviderBackup.this.propertyInspector != null) {
					ContentProviderBackup.this.propertyInspector.onProperty(columnName, new PropertyValue(columnValue), entryType);
				}
				this.container.AddProperty(columnName, columnValue);
			}

			@Override
			public void NewData(Object context, String columnName,
					byte[] columnValue) throws Exception {
				if (ContentProviderBackup.this.propertyInspector != null) {
					ContentProviderBackup.this.propertyInspector.onProperty(columnName, new PropertyValue(columnValue), entryType);
				}
				this.container.AddProperty(columnName, columnValue);
			}
		});

		// The listener above never reads its context argument.
		walker.Walk(uri, projections,
				sortOrder, null);
	}

	public void setPropetyInspector(BackupPropertyInspector propertyInspector) {
		this.propertyInspector = propertyInspector;
	}
	
	public void BackupSubUri(Uri parentUri, String subDirectory, EntryType entryType, IColumnTypeSelector colTypeSelector) throws Exception {
		Cursor c = this.contentResolver.query(parentUri, new String[] { "_id" }, null, null, null);
		// The finally closes the cursor even when one child backup throws, which also stops the
		// remaining children.
		try {
		if (c != null && c.moveToFirst()) {
			do {
				String _id = c.getString(c.getColumnIndex("_id"));
				Uri.Builder uriBuilder = parentUri.buildUpon();
				uriBuilder.appendEncodedPath(_id);
				uriBuilder.appendEncodedPath(subDirectory);
				BackupUri(uriBuilder.build(), entryType, colTypeSelector);
				
			} while (c.moveToNext());
		}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public void setProjection(String[] projections) {
		this.projections = projections;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
}
