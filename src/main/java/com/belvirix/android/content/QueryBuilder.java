/*
 * Collects the parts of a content-resolver query (projection, selection, selection arguments and
 * sort order) through chained setters. It hands them back as arrays or strings through the
 * IQueryBuilder getters. Each with/append method changes this instance and returns it, so calls
 * can be chained in any order before the getters are read. An explicit projection list takes
 * precedence over a ProjectionProvider.
 */
package com.belvirix.android.content;

import com.belvirix.collections.Lists;

import java.util.List;

public class QueryBuilder implements IQueryBuilder {

	private List<String> projections = Lists.newArrayList();
	private ProjectionProvider projectionProvider;
	private String selection;
	private List<String> selectionArgs = Lists.newArrayList();
	private String sortOrder;
	
	public static QueryBuilder create() {
		return new QueryBuilder();
	}
	
	/**
	 * Appends rather than replaces, so repeated calls add up in call order; a null array is
	 * ignored.
	 */
	public QueryBuilder withProjections(String[] projections) {
		if (projections != null) {
			for (String projection : projections) {
				this.projections.add(projection);
			}
		}
		
		return this;
	}
	
	/**
	 * Read by getProjections only when no explicit projection was added; a later call replaces the
	 * earlier provider.
	 */
	public QueryBuilder withProjections(ProjectionProvider projectionProvider) {
		this.projectionProvider = projectionProvider;
		return this;
	}
	
	public QueryBuilder withSelection(String selection) {
		this.selection = selection;
		return this;
	}

	public QueryBuilder appendSelectionArg(String arg) {
		// String.valueOf on a null String gives the text "null", so a null argument is stored as
		// that four-letter string.
		this.selectionArgs.add(String.valueOf(arg));
		return this;
	}

	public QueryBuilder appendSelectionArg(long arg) {
		this.selectionArgs.add(String.valueOf(arg));
		return this;
	}

	public QueryBuilder appendSelectionArg(int arg) {
		this.selectionArgs.add(String.valueOf(arg));
		return this;
	}

	/**
	 * Stored as "true" or "false".
	 */
	public QueryBuilder appendSelectionArg(boolean arg) {
		this.selectionArgs.add(String.valueOf(arg));
		return this;
	}
	
	public QueryBuilder withSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
		return this;
	}
	
	public static interface ProjectionProvider {
		String[] getProjections();
	}

	public String[] getProjections() {
		// Returns null when neither source is set, which a platform query treats as a request for
		// all columns.
		if (projections.size() > 0) {
			String[] projectionsArray = new String[projections.size()];
			return projections.toArray(projectionsArray);
		}
		else if (projectionProvider != null) {
			return projectionProvider.getProjections();
		}
		
		return null;
	}

	public String getSelection() {
		return selection;
	}

	public String[] getSelectionArgs() {
		String[] selectionArgsArray = null;
		// An empty argument list yields null rather than a zero-length array.
		if (selectionArgs.size() > 0) {
			selectionArgsArray = new String[selectionArgs.size()];
			selectionArgsArray = selectionArgs.toArray(selectionArgsArray);
		}
		return selectionArgsArray;
	}

	public String getSortOrder() {
		return sortOrder;
	}
}
