package com.belvirix.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {
    private static final int BUFFER_SIZE = 8192;

    /**
     * Closes the stream, ignoring a null stream and any IOException from close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored: the caller has nothing more to do with the stream
        }
    }

    /**
     * Copies everything left in input to output. Neither stream is closed.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * Same as {@link #copyStream(InputStream, OutputStream)}.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        copyStream(input, output);
    }

    /**
     * Reads everything left in input as UTF-8 text.
     */
    public static String toString(InputStream input) throws IOException {
        return toString(input, "UTF-8");
    }

    /**
     * Reads everything left in input as text in the named charset.
     */
    public static String toString(InputStream input, String charsetName) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copyStream(input, bytes);
        return bytes.toString(charsetName);
    }
}
