/*
 * Holds launcher mappings keyed by unique name and searches all of them for a definition whose
 * stored value equals an intent URI or a widget package and class.
 */
package com.belvirix.backup.mapping;

import com.belvirix.backup.mapping.LauncherMapping.Definition;
import com.belvirix.collections.Maps;

import java.util.Map;

public class LauncherMappings {
	private Map<String, LauncherMapping> mappings = Maps.newHashMap();
	
	public void add(LauncherMapping launcherMapping) {
		if (mappings.containsKey(launcherMapping.getName())) {
			throw new IllegalStateException("Cannot add duplicate mapping for " + launcherMapping.getName());
		}
		
		mappings.put(launcherMapping.getName(), launcherMapping);
	}
	
	public Definition findIntent(String intent) {
		return findMapping(intent);
	}

	public Definition findWidget(String packageName, String className) {
		// Widget values are stored as package and class joined by a semicolon, e.g. "pkg" and
		// "Cls" give "pkg;Cls".
		String val = packageName + ";" + className;
		return findMapping(val);
	}

	private Definition findMapping(String value) {
		// Hash map order is unspecified, so if two mappings hold the same value, which definition
		// is returned is not fixed.
		for (LauncherMapping map : mappings.values()) {
			Definition definition = map.findByValue(value);
			
			if (definition != null) {
				return definition;
			}
		}
		
		return null;
	}


}
