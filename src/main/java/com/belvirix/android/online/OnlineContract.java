package com.belvirix.android.online;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Contract for the online locations provider. Its authority depends on the build profile, so
 * setAuthority must run before any URI is built (SpriteBackupApplication does it at start).
 * Paths: location/{tag}, location/{tag}/files, location/{tag}/files/{id}, .../{id}/data,
 * account/{tag} and account/{tag}/refresh.
 */
public class OnlineContract {

	/**
	 * Static and process-wide. The authority and its URI are set together by setAuthority.
	 */
	private static String authority = null;

	private static Uri authorityUri = null;

	public static void setAuthority(String authority) {
		OnlineContract.authority = authority;
		authorityUri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority);
	}

	public static String getAuthority() {
		if (authority == null) {
			throw new IllegalStateException("Must set authority before using this contract class");
		}
		return authority;
	}

	private static Uri getAuthorityUri() {
		return authorityUri;
	}

	public static final class Location {
		public static final String CONTENT_DIRECTORY = "location";

		public static Uri buildLocationUri(String tag) {
			return getAuthorityUri().buildUpon().appendPath(CONTENT_DIRECTORY).appendPath(tag).build();
		}

		public static Uri buildFilesUri(String tag) {
			return buildLocationUri(tag).buildUpon().appendPath(File.CONTENT_DIRECTORY).build();
		}
	}

	public static final class File {
		public static final String CONTENT_DIRECTORY = "files";

		public static Uri buildFileUri(String tag, String fileId) {
			return Location.buildFilesUri(tag).buildUpon().appendPath(fileId).build();
		}

		/**
		 * The URI whose stream is the content of the file the given file URI names.
		 */
		public static Uri buildDataUri(Uri fileUri) {
			return fileUri.buildUpon().appendPath("data").build();
		}
	}

	public static final class Account {
		public static final String CONTENT_DIRECTORY = "account";

		public static Uri buildAccountUri(String tag) {
			return getAuthorityUri().buildUpon().appendPath(CONTENT_DIRECTORY).appendPath(tag).build();
		}

		public static Uri buildRefreshAccountUri(String tag) {
			return buildAccountUri(tag).buildUpon().appendPath("refresh").build();
		}
	}
}
