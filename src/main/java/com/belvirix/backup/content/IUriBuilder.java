/*
 * Supplies a Uri on demand; IdentityUriBuilder always returns its constructor's uri.
 */
package com.belvirix.backup.content;

import android.net.Uri;

public interface IUriBuilder {
	Uri getUri();
}
