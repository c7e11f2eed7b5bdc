/*
 * Exactly "*" gives match-all; any other text gives a model list.
 */
package com.belvirix.backup.mapping;

public class ModelMatcherFactory {
	public static ModelMatcher newInstance(String model) {
		return model.equals("*") ? new ModelMatcherAll() : new ModelMatcherList(model); 
	}
}
