package com.belvirix.backup.content;

import android.content.ContentValues;
import android.net.Uri;

import com.belvirix.android.content.IContentResolver;
import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.ContainerPropertyWalker;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.PropertyInspector;
import com.belvirix.backup.imagefile.storage.IImageReader;

public class ContentProviderRestore {
  private PropertyInspector propertyInspector;
  private IImageReader imageFileReader;
  private final IPropertyFilter propertyFilter;
  private IContentValuesInspector contentValuesInspector;
  /**
   * A sentinel compared by reference. buildContentValues returns this exact instance when the
   * inspector answers Skip.
   */
  private final static ContentValues SKIPPED_RESTORE_CONTENT_VALUES = new ContentValues();  
  /**
   * restoreUri returns this instead of an inserted URI for skipped entries.
   */
  public final static Uri SKIPPED_RESTORE_URI = Uri.parse("content://skipped");
  
  public ContentProviderRestore(IImageReader imageFileReader, IPropertyFilter propertyFilter, IContentValuesInspector contentValuesInspector) {
    this.imageFileReader = imageFileReader;
    this.propertyFilter = propertyFilter;
    this.contentValuesInspector = contentValuesInspector;
  }

  /**
   * Update the values in the given URI with the data read from the given {@link EntryHeader}. This essentially
   * restores the ContentProvider for the given uri with content from the image file at the given {@link EntryHeader}.
   */
  public void updateUri(IUriBuilder uriBuilder,
		  IContentResolver contentResolver, EntryHeader header)
				  throws Exception {

	  ContentValues contentValues = buildContentValues(
			  contentResolver, header);
	  
	  if (contentValues != SKIPPED_RESTORE_CONTENT_VALUES)
		  contentResolver.update(uriBuilder.getUri(), contentValues);
  }

  /**
   * Restore the values of the given URI builder with the data read from the given {@link EntryHeader}. This
   * essentially restores the ContentProvider for the given uri with content from the image file at the given
   * {@link EntryHeader}.
   */
  public Uri restoreUri(IUriBuilder uriBuilder,
		  IContentResolver contentResolver, EntryHeader header)
				  throws Exception {

	  // Stays null when the builder gives no URI, the provider refuses the insert with one of the
	  // messages below, or insert itself returns null.
	  Uri resultUri = null;

	  ContentValues contentValues = buildContentValues(
			  contentResolver, header);
	  
	  // The check is by reference, so ordinary ContentValues that happen to be empty are still
	  // inserted.
	  if(contentValues == SKIPPED_RESTORE_CONTENT_VALUES) {
		  resultUri = SKIPPED_RESTORE_URI;
	  }
	  else if (contentValues != null)
	  {
		  try
		  {
			  Uri insertUri = uriBuilder.getUri();
			  
			  if ( insertUri != null )
				  resultUri = contentResolver.insert(insertUri, contentValues);
		  }
		  catch ( UnsupportedOperationException e )
		  {
			  // A provider that refuses inserts on this URL leaves the result null instead of
			  // failing the restore.
			  if ( e.getMessage() == null || !e.getMessage().startsWith("Cannot insert into URL") )
				  throw e;
		  }
		  catch ( IllegalArgumentException e )
		  {
			  if ( e.getMessage() != null && ( e.getMessage().startsWith("Unknown URL") || e.getMessage().startsWith("URI") || e.getMessage().startsWith("Unknown URI") ) )
			  {
				  // IGNORE
			  }
			  else
				  throw e;
		  }
	  }

	  return resultUri;
  }

  /**
   * Build {@link ContentValues} from an image entry header and content resolver
   */
  public ContentValues buildContentValues(IContentResolver contentResolver,
		  EntryHeader entryHeader) throws Exception {
	  // Reads the entry body described by the header from the image reader before any values are
	  // built.
	  BufferedContainer container = BufferedContainer.createForRead(entryHeader);
	  container.read(imageFileReader);

	  ContentValues contentValues = new ContentValues();

	  ContainerPropertyWalker containerWalker = new ContainerPropertyWalker(
			  container, new ContentValuesBuilderContainerWalkListener(
					  contentValues, propertyFilter));

	  if (propertyInspector != null) {
		  containerWalker.setPropertyInspector(propertyInspector);
	  }

	  // The walk fills contentValues through the listener, filtered by propertyFilter, before the
	  // inspector sees the finished values.
	  containerWalker.walk();

	  if(contentValuesInspector != null) {
	  	if(contentValuesInspector.onContentValues(contentValues) == ContentValuesResult.Skip)
	  		contentValues = SKIPPED_RESTORE_CONTENT_VALUES;
	  }
	  
	  return contentValues;
  }

  public void setPropertyInspector(PropertyInspector propertyInspector) {
    this.propertyInspector = propertyInspector;
  }
}
