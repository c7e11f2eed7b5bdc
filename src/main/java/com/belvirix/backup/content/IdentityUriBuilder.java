/*
 * IUriBuilder whose getUri returns the Uri given at construction on every call.
 */
package com.belvirix.backup.content;

import android.net.Uri;

public class IdentityUriBuilder implements IUriBuilder {
	Uri uri;
	
	public IdentityUriBuilder(Uri fixed)
	{
		this.uri = fixed;
	}
	
	@Override
	public Uri getUri() {
		return uri;
	}

}
