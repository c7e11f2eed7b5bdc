/*
 * Turns one backed-up entry back into provider rows: BuildContentValues reads the entry's
 * container from the image reader, walks its properties into ContentValues through the property
 * filter and lets an optional inspector veto the row. RestoreUri inserts the result and UpdateUri
 * updates with it, both at the Uri the builder supplies.
 */
package com.belvirix.content;

import android.content.ContentValues;
import android.net.Uri;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IPropertyFilter;
import com.belvirix.backup.content.IUriBuilder;
import com.belvirix.imagefile.BufferedContainer;
import com.belvirix.imagefile.ContainerPropertyWalker;
import com.belvirix.imagefile.EntryHeader;
import com.belvirix.imagefile.PropertyInspector;
import com.belvirix.imagefile.storage.IImageReader;

public class ContentProviderRestore {

	private IImageReader imageFileReader;
	private IContentValuesInspector contentValuesInspector;
	private PropertyInspector propertyInspector;
	private final IPropertyFilter propertyFilter;

	public ContentProviderRestore(IImageReader imageFileReader,
			IPropertyFilter propertyFilter,
			IContentValuesInspector contentValuesInspector) {
		this.imageFileReader = imageFileReader;
		this.propertyFilter = propertyFilter;
		this.contentValuesInspector = contentValuesInspector;
	}

	/**
	 * A skipped entry issues no update.
	 */
	public void UpdateUri(IUriBuilder uriBuilder,
			IContentResolver contentResolver, EntryHeader header)
			throws Exception {
		ContentValues contentValues = BuildContentValues(contentResolver,
				header);
		if (contentValues == null) {
			return;
		}
		contentResolver.update(uriBuilder.getUri(), contentValues);
	}

	public Uri RestoreUri(IUriBuilder uriBuilder,
			IContentResolver contentResolver, EntryHeader header)
			throws Exception {
		Uri uri = null;

		ContentValues contentValues = BuildContentValues(contentResolver,
				header);
		if (contentValues == null) {
			return null;
		}

		// A provider that refuses inserts with a message starting "Cannot insert into URL" yields
		// null, just as a skipped entry does, so callers can't tell the two apart; other failures
		// propagate.
		try 
		{
			uri = contentResolver.insert(uriBuilder.getUri(), contentValues);
		} 
		catch (UnsupportedOperationException e) 
		{
			String msg = e.getMessage();
			if (msg != null && msg.startsWith("Cannot insert into URL")) 
			{
				return null;
			}

			throw e;
		}
		return uri;
	}

	public ContentValues BuildContentValues(
			IContentResolver contentResolver, EntryHeader entryHeader)
			throws Exception {
		BufferedContainer container = new BufferedContainer(
				entryHeader);
		container.Read(this.imageFileReader);

		ContentValues contentValues = new ContentValues();
		ContainerPropertyWalker containerWalker = new ContainerPropertyWalker(
				container);
		containerWalker
				.setOnWalkListener(new ContentValuesBuilderContainerWalkListener(
						contentValues, this.propertyFilter));
		// Must be set through setPropertyInspector before this call to see this entry's
		// properties.
		if (this.propertyInspector != null) {
			containerWalker.setPropertyInspector(this.propertyInspector);
		}

		containerWalker.Walk();

		if (this.contentValuesInspector != null) {
			ContentValuesResult result = this.contentValuesInspector
					.OnContentValues(contentValues);
			// Only Skip discards the row; any other result returns the same object, keeping any
			// changes the inspector made to it.
			if (result == ContentValuesResult.Skip) {
				return null;
			}
		}

		return contentValues;
	}

	public void setPropertyInspector(PropertyInspector propertyInspector) {
		this.propertyInspector = propertyInspector;
	}
}
