/*
 * Marks an OutputStream that can also report its current byte offset.
 */
package com.belvirix.io;

import java.io.OutputStream;

public abstract class OutputStreamWithPosition extends OutputStream implements StreamPosition {
}
