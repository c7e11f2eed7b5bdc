/*
 * Builds one upload manager of each kind when the class loads, keys each by the destination name
 * it reports, and returns the manager registered for a given name. If two managers report the same
 * name, the later one in the array replaces the earlier one.
 */
package com.belvirix.onlineservice;

import com.belvirix.onlineservice.boxnet.BoxNetUploadManager;
import com.belvirix.onlineservice.dropbox.DropboxUploadManager;
import com.belvirix.onlineservice.test.TestUploadManager;

import java.util.HashMap;
import java.util.Map;

public class UploadManagerFactory {
	private static final IUploadManager[] MANAGERS = new IUploadManager[] {
		new BoxNetUploadManager(),
		new DropboxUploadManager(),
		new TestUploadManager()
	};
	
	private static Map<String, IUploadManager> UPLOAD_MANAGERS =  new HashMap<String, IUploadManager>();
	
	static {
		for (IUploadManager uploadManager : MANAGERS) {
			UPLOAD_MANAGERS.put(uploadManager.getDestinationName(), uploadManager);
		}
	}
	
	public static IUploadManager getUploadManager(String dest) {
		IUploadManager uploadManager = UPLOAD_MANAGERS.get(dest);
		
		if (uploadManager == null) {
			// A name with no registered manager throws here instead of returning null, so a caller
			// gets either a manager or an exception.
			throw new IllegalArgumentException("Desination " + dest + " does not exist");
		}
		
		return uploadManager;
	}
}
