/*
 * Replays the entries of one reboot data file into a restore provider, and deletes that file on
 * cleanup. runAction reads entry headers in a loop and checks that their type and category
 * ordinals are known. It passes each header, together with the open reader, to the provider, which
 * goes on reading from the same stream. The loop ends when reading a header hits end of file.
 */
package com.belvirix.backup.engine.reboot;

import android.content.Context;
import android.util.Log;

import com.belvirix.backup.imagefile.EntryHeader;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.restore.IRestoreProvider;

import java.io.EOFException;

public class ProviderPostRebootActionHelper {
	private static final String TAG = ProviderPostRebootActionHelper.class.getSimpleName();

	private final Context context;
	private final EntryType entryType;
	private final RebootManager rebootManager;

	public ProviderPostRebootActionHelper(Context context, EntryType entryType, RebootManager rebootManager) {
		this.context = context;
		this.entryType = entryType;
		this.rebootManager = rebootManager;
	}

	public void runAction(IRestoreProvider restoreProvider) throws Exception {
		IImageReader reader = rebootManager.createDataFileReader(context, entryType);
		try {
		boolean endOfFile = false;
		while (!endOfFile) {
			EntryHeader header = new EntryHeader();
			// Only end of file while reading a header ends the loop; an EOFException from
			// restoreItem is outside this try and propagates to the caller.
			try {
				header.read(reader);

				// This local shadows the entryType field; it is only checked for validity, not
				// compared with the type of the file being read.
				EntryType entryType = EntryType.fromOrdinal(header.getEntryType());
				if (entryType==null) {
					Log.e(TAG, "Undefined entryType " + header.getEntryType());
					throw new ImageFileFormatException("Undefined entryType in header");
				}

				Category entryCategory = Category.fromOrdinal(header.getCategory());
				if (entryCategory==null) {
					Log.e(TAG, "Undefined category " + header.getCategory());
					throw new ImageFileFormatException("Undefined category in header");
				}
			}
			catch (EOFException e) {
				endOfFile = true;
			}
			if (!endOfFile) {
				restoreProvider.restoreItem(header, reader);
			}
		}
		} finally {
			// The reader is closed on both normal end of file and any exception.
			reader.close();
		}
	}


	public void cleanup() {
		rebootManager.getDataFile(context, entryType).delete();
	}
}
