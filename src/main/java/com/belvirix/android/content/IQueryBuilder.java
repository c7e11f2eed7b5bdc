/*
 * Bundles projection, selection, arguments and sort order for IContentResolver.query.
 */
package com.belvirix.android.content;

public interface IQueryBuilder {

	String[] getProjections();

	String getSelection();

	String[] getSelectionArgs();

	String getSortOrder();

}
