/*
 * Resolves to the fixed URI given at construction and ignores the content resolver.
 */
package com.belvirix.backup.content;

import android.net.Uri;

import com.belvirix.android.content.IContentResolver;

public class IdentityUriResolver implements IUriResolver {
	Uri uri;
	
	public IdentityUriResolver(Uri uri) {
		this.uri = uri;
	}

	@Override
	public Uri getUri(IContentResolver contentResolver) {
		return uri;
	}
}
