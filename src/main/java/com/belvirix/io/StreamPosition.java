/*
 * Lets a stream report its current byte offset.
 */
package com.belvirix.io;

import java.io.IOException;

public interface StreamPosition {
    long position() throws IOException;
}
