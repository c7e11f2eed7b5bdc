package com.belvirix.backup.provider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values shared by the providers of one backup or restore run, by key: lists (for example the ids
 * one provider keeps for another) and objects such as the operation report.
 */
public class ProviderContext {
	private final Map<String, Object> values = new HashMap<String, Object>();

	public boolean containsKey(String key) {
		return values.containsKey(key);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getList(String key) {
		return (List<T>) values.get(key);
	}

	public <T> void putList(String key, List<T> list) {
		values.put(key, list);
	}

	public void putObject(String key, Object value) {
		values.put(key, value);
	}
}
