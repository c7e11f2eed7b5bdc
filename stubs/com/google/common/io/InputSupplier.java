// Stand-in for Guava's InputSupplier, which the Guava the build uses (33) no longer has.
package com.google.common.io;

import java.io.IOException;

/**
 * Stand-in for Guava's InputSupplier (gone from Guava 18 on; the build uses Guava 33): a factory
 * for input objects such as streams.
 */
public interface InputSupplier<T> {
	T getInput() throws IOException;
}
