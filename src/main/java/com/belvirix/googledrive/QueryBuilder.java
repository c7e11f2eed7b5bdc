package com.belvirix.googledrive;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Drive files.list search query ("q") from conditions joined with "and".
 */
public class QueryBuilder {
	private final List<String> conditions = new ArrayList<String>();

	private QueryBuilder() {
	}

	public static QueryBuilder create() {
		return new QueryBuilder();
	}

	public QueryBuilder withMimeType(String mimeType) {
		conditions.add("mimeType = " + quote(mimeType));
		return this;
	}

	public QueryBuilder withTitle(String title) {
		conditions.add("title = " + quote(title));
		return this;
	}

	public QueryBuilder withParent(String parentId) {
		conditions.add(quote(parentId) + " in parents");
		return this;
	}

	public String build() {
		StringBuilder query = new StringBuilder();
		for (String condition : conditions) {
			if (query.length() > 0) {
				query.append(" and ");
			}
			query.append(condition);
		}
		return query.toString();
	}

	/**
	 * Drive query strings are single quoted; backslash and quote inside are escaped.
	 */
	private static String quote(String value) {
		return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}
}
