/*
 * Produces a URI, with a content resolver available for the lookup.
 */
package com.belvirix.backup.content;

import android.net.Uri;

import com.belvirix.android.content.IContentResolver;

public interface IUriResolver {
	Uri getUri(IContentResolver contentResolver);
}
