package com.belvirix.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Defines a contract for a collection that implements a key to multi-value map.
 * 
 * @param <K>
 *            key type
 * @param <V>
 *            value type, a collection of these type is associated with the
 *            given key
 */
public interface Multimap<K, V> {
	void clear();

	boolean containsKey(K key);

	Collection<Map.Entry<K, V>> entries();

	Collection<V> get(K key);

	boolean isEmpty();

	Set<K> keySet();

	boolean put(K key, V value);

	/**
	 * One overload copies every pair of another multimap; the other adds several values under one
	 * key.
	 */
	boolean putAll(Multimap<? extends K, ? extends V> map);

	boolean putAll(K key, Iterable<? extends V> values);

	/**
	 * Removes a single key-value pair, not every value of the key.
	 */
	boolean remove(K key, V value);

	int size();
}
