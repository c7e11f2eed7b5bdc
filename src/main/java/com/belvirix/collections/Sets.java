/*
 * Gives new HashSets, empty or filled with the given elements.
 */
package com.belvirix.collections;

import java.util.Collections;
import java.util.HashSet;

public class Sets {
	public static <E> HashSet<E> newHashSet() {
		return new HashSet<E>();
	}

	@SafeVarargs
	public static <E> HashSet<E> newHashSet(E... elements) {
		// Twice the element count leaves room for all of them under the default load factor, so
		// adding them causes no rehash.
		HashSet<E> set = new HashSet<E>(elements.length * 2);
		Collections.addAll(set, elements);
		return set;
	}
}
