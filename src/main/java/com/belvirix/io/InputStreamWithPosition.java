/*
 * Marks an InputStream that can also report its current byte offset.
 */
package com.belvirix.io;

import java.io.InputStream;

public abstract class InputStreamWithPosition extends InputStream implements StreamPosition {
}
