/*
 * Records and looks up, keyed by an old Uri plus old id, the Uri and id they now map to.
 */
package com.belvirix.backup.content;

import android.net.Uri;

public interface IContentUriMap {		
	Uri getNewUri(Uri old_uri, String old_id);
	
	String getNewId(Uri old_uri, String old_id);
	
	void addUri(Uri old_uri, String old_id, Uri new_uri);
	
	boolean uriExists(Uri old_uri, String old_id);
}
