/*
 * Restores MMS part records. Each part's mid is remapped to the id its parent MMS received. The
 * part's "text" column is dropped when a one-time probe shows the device's part provider does not
 * accept it. getUri then builds the parent message's "part" path from the newMmsId set by the
 * latest onContentValues call, so the two must be called in that order.
 */
package com.belvirix.backup.provider.restore;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.google.inject.Inject;
import com.belvirix.android.content.ContentInsertSupported;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.content.Mms;
import com.belvirix.android.content.MmsPart;
import com.belvirix.backup.content.ContentValuesResult;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.content.IUriBuilder;
import com.belvirix.backup.content.IncludePropertyFilter;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.provider.ProviderContext;
import com.belvirix.backup.provider.ProviderUtils;

import java.util.logging.Logger;

/**
 * <code>MmsPartRestoreProvider</code> restores MMS part records.
 */
public class MmsPartRestoreProvider extends ContentRestoreProviderBase implements IUriBuilder {
	private static final String[] MMS_PART_RESTORE_PROPERTIES = new String[]{
		"_id",
		"mid",
		"seq",
		"ct",
		"name",
		"chset",
		"fn",
		"cd",
		"cid",
		"cl",
		"ctt_s",
		"ctt_t",
		"_data",
		"text"
	};

	public final static EntryType ENTRY_ID = EntryType.MmsPart;

	/**
	 * Cached result of the "text" column probe, shared by all instances. null means not yet
	 * probed, and each constructor call resets it to null.
	 */
	static Boolean deviceSupportsTextPartField = null;

	private String newMmsId;
	
	private final Logger logger;
	
	private final Context context;

	/**
	 * Unboxes the cached flag, so it must be called only after a probe has set it; with null,
	 * unboxing throws NullPointerException.
	 */
	public static boolean getIsTextFieldSupported() {
		return deviceSupportsTextPartField;
	}

	@Inject
	public MmsPartRestoreProvider(Context context, IContentResolver contentResolver, IContentUriMap contentUriMap, Logger logger){
		super(Category.Sms,
				ENTRY_ID,
				contentResolver,
				contentUriMap,
				new IncludePropertyFilter(MMS_PART_RESTORE_PROPERTIES),
				null,
				MmsPart.CONTENT_URI,
				"_id");

		super.setUriBuilder(this);

		this.logger= logger;

		deviceSupportsTextPartField = null;

		this.context = context;
	}

	@Override
	public ContentValuesResult onContentValues(ContentValues contentValues) {
		ContentValuesResult result;


		if( super.onContentValues(contentValues) == ContentValuesResult.Skip )
		{
			//A Previous provider chose to skip this, honor their decision
			result = ContentValuesResult.Skip;
		}
		else
		{
			String oldMsgId = contentValues.getAsString("mid");

			newMmsId = null;

			// Parts whose old mid has no mapping keep their mid, and newMmsId stays null.
			if(getUriMap().uriExists(Mms.CONTENT_URI, oldMsgId)) {
				newMmsId = getUriMap().getNewId(Mms.CONTENT_URI,  contentValues.getAsString("mid"));

				logger.fine("Updated MmsPart.MID from " + contentValues.getAsString("mid") + " to " + newMmsId);

				contentValues.put("mid", newMmsId);
			}

			// Probe once whether the part provider accepts the "text" column
			if(deviceSupportsTextPartField == null){
				// The probe targets the "part" path under message id 999999999 in the Mms URI.
				Uri.Builder test = Mms.CONTENT_URI.buildUpon();
				test.appendEncodedPath("999999999");
				test.appendEncodedPath("part");

				ContentInsertSupported supported = new ContentInsertSupported(getContentResolver(), test.build());

				// The outcome is cached for later records and instances until a constructor resets
				// it.
				deviceSupportsTextPartField = supported.withValue("text", "Test").isSupported(true);

				logger.fine("Text field supported: " + deviceSupportsTextPartField);
			}

			// When the field is unsupported, "text" is removed so the insert carries only columns
			// the provider accepts.
			if(!deviceSupportsTextPartField){
				if(contentValues.containsKey("text")){
					contentValues.remove("text");
				}
			}

			result = ContentValuesResult.Process;
		}

		return result;
	}

	@Override
	public void preRestore(ProviderContext providerContext)
	{ }


	@Override
	public Uri getUri() {
		Uri uri;

		// A null newMmsId gives a null URI after a warning; otherwise, for example, "57" gives the
		// Mms URI followed by "/57/part".
		if(newMmsId == null)
		{
			logger.warning("Could not find mms part to attach part");
			uri = null;
		}
		else {
			Uri.Builder uriBuilder = Mms.CONTENT_URI.buildUpon();

			uriBuilder.appendEncodedPath(Uri.parse(newMmsId).getLastPathSegment());
			uriBuilder.appendEncodedPath("part");

			uri = uriBuilder.build();
		}

		return uri;
	}

	@Override
	public boolean isSupported(Index catalog, ImageEntryHeader header) {

		boolean supported = false;

		// The base check runs only when the message category needs restoring; otherwise the result
		// is false.
		if(ProviderUtils.isMessageProviderRestoreRequired(context, catalog, header, getCategory())){
			supported = super.isSupported(catalog, header);
		}

		return supported;
	}
}
