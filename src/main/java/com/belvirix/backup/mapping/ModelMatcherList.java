/*
 * Matches the device model against exact names.
 */
package com.belvirix.backup.mapping;

import android.content.Context;
import android.os.Build;

import java.util.logging.Logger;

public class ModelMatcherList implements ModelMatcher {
	private static final Logger logger = Logger.getLogger(ModelMatcherList.class.getSimpleName());

	public ModelMatcherList(String models) {
		// Splitting on a comma plus any whitespace after it turns "A, B,C" into A, B and C; the
		// device model is trimmed before comparison, the entries are not.
		this.models = models.split(",\\s*");
	}
	
	private String[] models;
	
	@Override
	public boolean matchesModel(Context context) {
		for (String model : models) {
			if (model.equals(Build.MODEL.trim())) {
				logger.finest("Model matches on " + model);
				return true;
			}
		}
		
		return false;
	}
}
