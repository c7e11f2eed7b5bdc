/*
 * Factory for two simple Function implementations: one returns its argument unchanged, and the
 * other ignores it and returns a fixed value.
 */
package com.belvirix.util;

public class Functions {
    /**
     * Each call creates a new instance.
     */
    public static <T> Function<T, T> identity() {
        return new IdentityFunction<T>();
    }

    public static <T,E> Function<T, E> constant(E value) {
        return new ConstantFunction<T,E>(value);
    }

    private static class ConstantFunction<T,E> implements Function<T, E> {
        private final E value;

        public ConstantFunction(E value) {
			this.value = value;
        }

        @Override
        public E apply(T t) {
			return this.value;
		}
    }

    private static class IdentityFunction<T> implements Function<T, T> {
		@Override
		public T apply(T t) {
			return t;
		}
	}
}
