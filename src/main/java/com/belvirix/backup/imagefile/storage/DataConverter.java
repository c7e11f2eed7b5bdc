/*
 * Copies a data file to another file, undoing encryption and compression on the input side and
 * applying them on the output side. The using* setters record, for each side, a salt with either a
 * password or a raw key, plus a compression flag. They must be called before fromFile or
 * fromStream. Each side is wrapped by its stream builder only when that side is encrypted or
 * compressed; otherwise the bytes pass through unchanged.
 */
package com.belvirix.backup.imagefile.storage;

import com.belvirix.io.FileOutputStreamWithPosition;
import com.belvirix.io.IOUtils;
import com.belvirix.io.InputStreamWithPosition;
import com.belvirix.io.OutputStreamWithPosition;
import com.belvirix.io.WindowedFileInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * Helper class to convert a data file into or out of an image file
 */
public class DataConverter {
    private byte[] inputSalt = null;
    private byte[] inputKey = null;
    private byte[] outputSalt = null;
    private byte[] outputKey = null;

    private String inputPassword = null;
    private String outputPassword = null;
    private boolean inputIsCompressed = false;
    private boolean outputIsCompressed = false;

    /**
     * Neither password nor key setter clears the other. If both are set for a side, fromStream
     * uses the password because it checks the password first.
     */
    public void usingInputPassword(byte[] salt, String password) {
        this.inputSalt = salt;
        inputPassword = password;
    }

    public void usingOutputPassword(byte[] salt, String password) {
        this.outputSalt = salt;
        outputPassword = password;
    }

    public void usingInputKey(byte[] salt, byte[] key) {
        this.inputSalt = salt;
        this.inputKey = key;
    }

    public void usingOutputKey(byte[] salt, byte[] key) {
        this.outputSalt = salt;
        this.outputKey = key;
    }

    public void usingInputCompression(boolean compression) {
        inputIsCompressed = compression;
    }

    public boolean inputIsEncrypted() {
        // A side counts as encrypted when either a key or a password is set; a salt on its own
        // does not count.
        return inputKey != null || inputPassword != null;
    }

    public boolean outputIsEncrypted() {
        return outputKey != null || outputPassword != null;
    }

    public void usingOutputCompression(boolean compression) {
        outputIsCompressed = compression;
    }

    public void fromFile(File inputFile, File outputFile) throws IOException, GeneralSecurityException {
        InputStreamWithPosition inputStream = null;
        try {
            // The window runs from offset 0 to length - 1, which covers the whole file. The last
            // offset is given inclusively, as the windows elsewhere in this code are.
            inputStream = new WindowedFileInputStream(inputFile, 0L, inputFile.length() - 1L);
            fromStream(inputStream, outputFile);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Opens and owns only the output file. inputStream is neither closed here nor on failure, so
     * the caller must close it, as fromFile does.
     */
    public void fromStream(InputStreamWithPosition inputStream, File outputFile) throws IOException, GeneralSecurityException {
        FileOutputStreamWithPosition outputStream = null;
        try {
            outputStream = new FileOutputStreamWithPosition(outputFile);

            InputStream sourceStream = inputStream;
            // Compression in ImageFileInputStreamBuilder defaults to on. Setting useCompression
            // below is therefore required: for input that is encrypted but not compressed, it
            // switches inflation off.
            if (inputIsEncrypted() || inputIsCompressed) {
                ImageFileInputStreamBuilder imageFileStreamBuilder = new ImageFileInputStreamBuilder(inputStream);
                if (inputIsEncrypted()) {
                    if (inputPassword != null) {
                        imageFileStreamBuilder.encryptWithPassword(inputSalt, inputPassword);
                    } else {
                        imageFileStreamBuilder.encryptWithKey(inputSalt, inputKey);
                    }
                }
                imageFileStreamBuilder.useCompression(inputIsCompressed);
                sourceStream = imageFileStreamBuilder.build();
            }

            OutputStreamWithPosition destStream = outputStream;
            // The output side mirrors the input side. The salt plus password or key chosen here
            // determine how the written bytes must later be read back.
            if (outputIsEncrypted() || outputIsCompressed) {
                ImageFileOutputStreamBuilder imageFileStreamBuilder = new ImageFileOutputStreamBuilder(outputStream);
                if (outputIsEncrypted()) {
                    if (outputPassword != null) {
                        imageFileStreamBuilder.encryptWithPassword(outputSalt, outputPassword);
                    } else {
                        imageFileStreamBuilder.encryptWithKey(outputSalt, outputKey);
                    }
                }
                imageFileStreamBuilder.useCompression(outputIsCompressed);
                destStream = imageFileStreamBuilder.build();
            }

            IOUtils.copyStream(sourceStream, destStream);
            // Closing the outermost stream first lets any wrapping layers finish writing into
            // outputStream. closeQuietly in the finally then closes the file, and also runs when
            // an exception skipped this line.
            destStream.close();

        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }
}
