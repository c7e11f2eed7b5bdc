/*
 * Single-argument transformation from a value of type F to a T.
 */
package com.belvirix.util;

public interface Function<F, T> {
   T apply(F from);
}
