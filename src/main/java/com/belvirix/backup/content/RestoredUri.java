/*
 * Pairs an item's original URI with the URI it was restored to; the new URI is null until set.
 * hasSameUri calls equals on the new URI, so set it first.
 */
package com.belvirix.backup.content;

import android.net.Uri;

public class RestoredUri {
	private Uri originalUri;
	private Uri newUri;
	
	public RestoredUri(Uri originalUri) {
		this.originalUri = originalUri;
	}

	public Uri getOriginalUri() {
		return originalUri;
	}

	public void setOriginalUri(Uri originalUri) {
		this.originalUri = originalUri;
	}

	public Uri getNewUri() {
		return newUri;
	}

	public void setNewUri(Uri newUri) {
		this.newUri = newUri;
	}

	public boolean hasSameUri() {
		return this.newUri.equals(this.originalUri);
	}
}
