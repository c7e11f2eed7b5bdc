/*
 * Discards every byte written and only counts it, which gives the size the output would have
 * without storing it.
 */
package com.belvirix.io;

import java.io.IOException;
import java.io.OutputStream;

public class SizingOutputStream extends OutputStream {
    /**
     * Counts bulk writes too, because OutputStream's inherited array writes call write(int) once
     * per byte.
     */
    private int count = 0;

    @Override
    public void write(int oneByte) throws IOException {
        count++;
    }

    public int getCount() {
        return count;
    }
}
