/*
 * One-argument action whose execute may throw any checked exception to its caller.
 */
package com.belvirix.util;

public interface ActionUnaryThrows<T> {
	public void execute(T object) throws Exception;
}
