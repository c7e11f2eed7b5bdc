package com.belvirix.android.content;

import android.net.Uri;

/**
 * Content URI of the MMS part table of the telephony provider ("content://mms/part"). A part's
 * own URI is this one with the part id appended.
 */
public class MmsPart {

	public static final Uri CONTENT_URI = Uri.parse("content://" + Mms.AUTHORITY + "/part");
}
