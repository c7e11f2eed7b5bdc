package com.belvirix.android.content;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a where clause from parts joined with AND, each in brackets, and collects the parameters
 * of the parts in the same order.
 */
public class SqlSelection {
	private final StringBuilder whereClause = new StringBuilder();
	private final List<String> parameters = new ArrayList<String>();

	/**
	 * A null or empty clause is ignored together with its parameters.
	 */
	public void appendClause(String clause, String[] clauseParameters) {
		if (clause == null || clause.length() == 0) {
			return;
		}
		if (whereClause.length() != 0) {
			whereClause.append(" AND ");
		}
		whereClause.append("(").append(clause).append(")");
		if (clauseParameters != null) {
			for (String parameter : clauseParameters) {
				parameters.add(parameter);
			}
		}
	}

	public String getSelection() {
		return whereClause.toString();
	}

	public String[] getParameters() {
		return parameters.toArray(new String[parameters.size()]);
	}
}
