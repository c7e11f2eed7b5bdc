/*
 * Static helpers that read or write a value through DataInput or DataOutput and reverse its bytes,
 * so the stream holds the least significant byte first.
 */
package com.belvirix.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Reads and writes numbers little-endian (byte-swapped against DataInput/DataOutput's big-endian
 * order).
 */
public class EndianUtils {
    public static int readSwappedInteger(DataInput input) throws IOException {
        // Stream bytes 01 00 00 00 read big-endian give 0x01000000, and reversing them gives 1.
        return Integer.reverseBytes(input.readInt());
    }

    public static long readSwappedLong(DataInput input) throws IOException {
        return Long.reverseBytes(input.readLong());
    }

    public static void writeSwappedShort(DataOutput output, short value) throws IOException {
        // 0x0102 is reversed to 0x0201, which writeShort emits as 02 01.
        output.writeShort(Short.reverseBytes(value));
    }

    public static void writeSwappedInteger(DataOutput output, int value) throws IOException {
        output.writeInt(Integer.reverseBytes(value));
    }

    public static void writeSwappedLong(DataOutput output, long value) throws IOException {
        output.writeLong(Long.reverseBytes(value));
    }
}
