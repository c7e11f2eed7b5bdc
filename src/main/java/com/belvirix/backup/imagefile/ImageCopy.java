/*
 * Copies up to a given number of bytes from an image reader to an image writer through a 4096-byte
 * buffer and returns how many were copied.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.IImageWriter;

import java.io.IOException;

public class ImageCopy {

    private static final int BUFFER_SIZE = 4096;

    static long copyBytes(IImageReader input, IImageWriter output, long maxLength) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead;

        long remaining = maxLength;
        long totalWritten = 0;

        do {
            // Never asks for more than remains, so the copy stops exactly at maxLength; for 10000
            // bytes the reads ask for 4096, 4096 and 1808.
            int readLength = (int)(remaining < BUFFER_SIZE ? remaining : BUFFER_SIZE);
            bytesRead = input.read(buffer, 0, readLength);

            if (bytesRead > 0) {
                output.write(buffer, 0, bytesRead);

                totalWritten += bytesRead;
                remaining -= bytesRead;
            }
        } while (bytesRead != -1 && remaining > 0);

        return totalWritten;
    }

}
