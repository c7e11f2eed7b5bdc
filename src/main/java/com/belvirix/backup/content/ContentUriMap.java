/*
 * Records, for each base content Uri, which new Uri each old row id was restored to, so later rows
 * can translate references to it. addUri fills a two-level map, and the getters and uriExists only
 * read it.
 */
package com.belvirix.backup.content;

import android.net.Uri;

import java.util.HashMap;

public class ContentUriMap implements IContentUriMap {
	private HashMap<Uri, HashMap<String, Uri>> uriMap = new HashMap<Uri, HashMap<String, Uri>>();

	/**
	 * Adding the same old id twice under one base Uri replaces the earlier mapping.
	 */
	public void addUri(Uri baseUri, String oldId, Uri newUri) {
		if (!this.uriMap.containsKey(baseUri)) {
			this.uriMap.put(baseUri, new HashMap<String, Uri>());
		}

		this.uriMap.get(baseUri).put(oldId, newUri);
	}

	public String getNewId(Uri baseUri, String oldId) {
		Uri newUri = getNewUri(baseUri, oldId);
		if (newUri == null) {
			throw new IllegalStateException("Unable to find new uri for "
					+ baseUri + ":" + oldId);
		}
		return newUri.getLastPathSegment();
	}

	public Uri getNewUri(Uri baseUri, String oldId) {
		HashMap<String, Uri> ids = this.uriMap.get(baseUri);
		if (ids == null) {
			return null;
		}
		return ids.get(oldId);
	}

	public boolean uriExists(Uri baseUri, String oldId) {
		return this.uriMap.containsKey(baseUri)
				&& this.uriMap.get(baseUri).containsKey(oldId);
	}
}
