/*
 * Hands out two shared constant predicates, one accepting and one rejecting every input; the
 * unchecked casts let one Object-typed instance serve any element type, as neither reads its
 * input.
 */
package com.belvirix.util;

public class Predicates {
	private static final Predicate<Object> ALWAYS_TRUE = new Predicate<Object>() {
		@Override
		public boolean apply(Object input) {
			return true;
		}
	};

	private static final Predicate<Object> ALWAYS_FALSE = new Predicate<Object>() {
		@Override
		public boolean apply(Object input) {
			return false;
		}
	};

	@SuppressWarnings("unchecked")
	public static <T> Predicate<T> alwaysTrue() {
		return (Predicate<T>) ALWAYS_TRUE;
	}

	@SuppressWarnings("unchecked")
	public static <T> Predicate<T> alwaysFalse() {
		return (Predicate<T>) ALWAYS_FALSE;
	}
}
