/*
 * A single-method test that accepts or rejects one input value.
 */
package com.belvirix.util;

public interface Predicate<T> {
	boolean apply(T input);
}
