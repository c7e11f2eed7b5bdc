/*
 * Transformation combining arguments of types F1 and F2 into a T.
 */
package com.belvirix.util;

public interface FunctionBinary<F1, F2, T> {
   T apply(F1 f1, F2 f2);
}
