/*
 * Restores contact photos by updating the photo sub-URI of each mapped person, instead of
 * inserting rows through the shared content restore base. restoreItem checks the entry type,
 * builds a ContentProviderRestore with the photo column filter and this object, and asks it for
 * the row's values. onContentValues, acting as the values inspector, saves and removes the person
 * id. getUri, acting as the URI builder, turns that saved id into the new person's photo URI. The
 * instance field personId carries the id between these calls, so calls for different entries must
 * not interleave on one instance.
 */
package com.belvirix.backup.provider.restore.contacts;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.Contacts;

import com.google.inject.Inject;
import com.belvirix.backup.content.ContentProviderRestore;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IContentValuesInspector;
import com.belvirix.backup.content.IUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.restore.RestoreProviderBase;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.android.content.IContentResolver;

import java.util.logging.Logger;

public class ContactsPhotosRestoreProvider
extends RestoreProviderBase
implements IContentValuesInspector, IUriBuilder {

	/**
	 * Old person id from the most recent onContentValues call; read by restoreItem and getUri.
	 */
	private String personId;

	private final IContentResolver contentResolver;
	private final IContentUriMap uriMap;
	private final Logger logger;

	private static final String[] CONTACTS_PHOTO_RESTORE_PROPERTIES = {
				Contacts.Photos.DATA,
				Contacts.Photos.PERSON_ID,
				Contacts.Photos.EXISTS_ON_SERVER,
				Contacts.Photos.LOCAL_VERSION,
				Contacts.Photos.SYNC_ERROR,
				"_sync_account",
				"_sync_version",
				"_sync_time",
				"_sync_id"
	};

	public static final EntryType ENTRY_ID = EntryType.ContactsPhoto;

	@Inject
	public ContactsPhotosRestoreProvider(IContentResolver contentResolver, IContentUriMap uriMap, Logger logger) {
		super(Category.Contacts, ENTRY_ID);

		this.contentResolver = contentResolver;
		this.uriMap = uriMap;
		this.logger = logger;
	}

	@Override
	public void preRestore(ProviderContext providerContext) {}

	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {
		return true;
	}

	@Override
	public void restoreItem(EntryHeader header, IImageReader reader) throws Exception {
		// Rejects entries of any other type with ImageFileFormatException before anything is read.
		if (header.getEntryType() != ENTRY_ID.getValue()) {
			logger.severe("EntryType " + header.getEntryType() + " is not ContactsPhoto");
			throw new ImageFileFormatException("EntryType does not match");
		}

		ContentProviderRestore imageFileReader = new ContentProviderRestore(
				reader,
				new IncludePropertyFilter(CONTACTS_PHOTO_RESTORE_PROPERTIES),
				this);

		ContentValues contentValues = imageFileReader.buildContentValues(contentResolver, header);

		// personId is whatever onContentValues last stored, or null if it never ran. The update
		// runs only when that old id is in the people map, so photos of unmapped people are
		// dropped without a log line.
		if (uriMap.uriExists(Contacts.People.CONTENT_URI, personId)) {
			contentResolver.update(getUri(), contentValues);
		}
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		// Strip out the person; it is used later to build the photo uri
		personId = contentValues.getAsString(Contacts.Photos.PERSON_ID);
		// Removed so the person id is not written as a column; the photo URI already names the
		// person.
		contentValues.remove(Contacts.Photos.PERSON_ID);

		return ContentValuesResult.Process;
	}

	@Override
	public Uri getUri() {
		// Example: if the map turns old person 12 into .../people/57, the result is
		// .../people/57/photo.
		return Uri.withAppendedPath(uriMap.getNewUri(Contacts.People.CONTENT_URI, personId), "photo");
	}
}
