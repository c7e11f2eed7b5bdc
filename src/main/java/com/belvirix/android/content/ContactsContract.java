/*
 * Gives the contacts provider's table URIs, each built by appending one path segment to
 * AUTHORITY_URI.
 */
package com.belvirix.android.content;

import android.net.Uri;

/**
 * Content URIs of the contacts provider (android.provider.ContactsContract, authority
 * "com.android.contacts") for the tables that are backed up and restored.
 */
public class ContactsContract {

	public static final String AUTHORITY = "com.android.contacts";

	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	public static final class Contacts {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "contacts");
	}

	public static final class RawContacts {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "raw_contacts");
	}

	public static final class Groups {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "groups");
	}

	public static final class Data {
		/**
		 * The data segment names the table of rows that hold each raw contact's fields, such as
		 * numbers and emails.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "data");
	}

	public static final class Settings {
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "settings");
	}
}
