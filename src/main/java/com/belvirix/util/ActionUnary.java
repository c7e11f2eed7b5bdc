/*
 * Callback that acts on one value of type T and returns nothing.
 */
package com.belvirix.util;

public interface ActionUnary<T> {
	public void execute(T object);
}
