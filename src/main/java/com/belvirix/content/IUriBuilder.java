package com.belvirix.content;

import android.net.Uri;

public interface IUriBuilder {
	Uri getUri();
}
