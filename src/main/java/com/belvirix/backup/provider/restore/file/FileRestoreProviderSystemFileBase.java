/*
 * Base for entries written as system files through ISystemService. isSupported binds the service
 * and stores it in the destination, so it must be called before a restore that depends on that
 * destination. The binding is reused across calls until the helper stops reporting support.
 */
package com.belvirix.backup.provider.restore.file;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.belvirix.android.SynchronousServiceConnectionHelper;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.FileContainerDestinationSystemFile;
import com.belvirix.backup.imagefile.ImageEntryHeader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.system.backup.ISystemService;

import java.util.logging.Logger;

public class FileRestoreProviderSystemFileBase extends FileRestoreProvider {

	private static Logger logger = Logger.getLogger(FileRestoreProviderSystemFileBase.class.getName());
	private final Context context;
	/**
	 * Null until the first isSupported call. It is replaced whenever the existing helper reports
	 * no support.
	 */
	private SynchronousServiceConnectionHelper connectionHelper;
	private FileContainerDestinationSystemFile destination;
	
	
	public FileRestoreProviderSystemFileBase(Category category, EntryType entryId, Context context, FileContainerDestinationSystemFile destination) {
		super(destination, category, entryId);
		this.context = context;
		this.destination = destination;
		
	}
	
	/**
	 * Binds to the system service synchronously and gives the binder to the destination before
	 * answering. The destination's service is set only here, and the connection helper is reused
	 * while it reports support.
	 */
	@Override
	public boolean isSupported(Index index, ImageEntryHeader imageEntryHeader) {

		// A new connection is attempted on the first call and after any failed one, so a service
		// that later becomes available can still be picked up.
		if (connectionHelper == null || !connectionHelper.isSupported()) {
			connectionHelper = new SynchronousServiceConnectionHelper();
			IBinder service = null;
			// The intent is built from the ISystemService class name. The binder is converted with
			// Stub.asInterface before it is given to the destination.
			service = connectionHelper.connectSynchronous(context, new Intent(ISystemService.class.getName()));
			destination.setService(ISystemService.Stub.asInterface(service));
		}
		
		return connectionHelper.isSupported();
	}

}
