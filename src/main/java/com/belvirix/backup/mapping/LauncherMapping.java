/*
 * A named group of definitions of one type, intent or widget, each pairing SDK and model matchers
 * with a stored value and the mapper built from it. Lookups scan the definitions in insertion
 * order and return the first hit, or null if none matches.
 */
package com.belvirix.backup.mapping;

import android.content.Context;

import com.belvirix.collections.Lists;

import java.util.List;

public class LauncherMapping {
	public LauncherMapping(String name, Type type) {
		this.name = name;
		this.type = type;
		this.definitions = Lists.newArrayList();
	}
	
	public static class Definition {
		public Definition(LauncherMapping parent, SdkMatcher sdkMatcher, ModelMatcher modelMatcher, String value, LauncherMapper mapper) {
			this.parent = parent;
			this.sdkMatcher = sdkMatcher;
			this.modelMatcher = modelMatcher;
			this.value = value;
			this.mapper = mapper;
		}

		/**
		 * Back reference to the owning group, so a definition found by value leads back to its
		 * mapping's name and type.
		 */
		private LauncherMapping parent;
		
		private final SdkMatcher sdkMatcher;
		private final ModelMatcher modelMatcher;
		private final String value;
		private final LauncherMapper mapper;

		public LauncherMapper getMapper() {
			return mapper;
		}
		
		public String getValue() {
			return value;
		}
		
		public LauncherMapping getParent() {
			return parent;
		}
	}

	private String name;
	
	private List<Definition> definitions;

	public enum Type {
		INTENT,
		WIDGET
	}
	
	private Type type;

	public Definition findByValue(String value) {
		for (Definition definition : definitions) {
			if (definition.getValue().equals(value)) {
				return definition;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first definition whose SDK matcher and model matcher both accept the running
	 * device; a definition with "*" for both wins over every definition added after it.
	 */
	public Definition findByMatcher(Context context) {
		for (Definition definition : definitions) {
			if (definition.sdkMatcher.matchesSdk(context)) {
				if (definition.modelMatcher.matchesModel(context)) {
					return definition;
				}
			}
		}
		
		return null;
	}

	public Type getType() {
		return type;
	}

	/**
	 * The mapping's type alone picks the mapper, so an INTENT mapping wraps each value in an
	 * IntentMapper and a WIDGET mapping in a WidgetMapper.
	 */
	public void addValue(String sdk, String model, String value) {
		if (type == Type.INTENT) {
			addIntent(sdk, model, value);
		} else {
			addWidget(sdk, model, value);
		}
	}
	
	private void addIntent(String sdk, String model, String value) {
		definitions.add(new Definition(this, SdkMatcherFactory.newInstance(sdk), ModelMatcherFactory.newInstance(model), value, new IntentMapper(value)));
	}
	
	private void addWidget(String sdk, String model, String value) {
		definitions.add(new Definition(this, SdkMatcherFactory.newInstance(sdk), ModelMatcherFactory.newInstance(model), value, new WidgetMapper(value)));
	}

	public String getName() {
		return name;
	}
}
