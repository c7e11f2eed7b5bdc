/*
 * Builds image readers for the separate parts of an image file: index, image header, content and
 * uncompressible content. Compression and encryption by password or key, each with a salt, are
 * chosen beforehand through chained calls.
 */
package com.belvirix.backup.engine;

import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.ImageFileInfo;

import java.io.IOException;

public interface IImageReaderBuilder {
    IImageReaderBuilder useCompression();

    IImageReaderBuilder encryptedWithPassword(byte[] salt, String password);

    IImageReaderBuilder encryptedWithKey(byte[] salt, byte[] key);

    IImageReader buildForIndex(ImageFileInfo imageFileInfo) throws IOException, ImageFileFormatException;

    IImageReader buildForImageHeader(ImageFileInfo imageFileInfo) throws IOException, ImageFileFormatException;

    IImageReader buildForContent(ImageFileInfo imageInfo) throws IOException, ImageFileFormatException;

    IImageReader buildForUncompressibleContent(ImageFileInfo imageFileInfo) throws IOException, ImageFileFormatException;

    /**
     * IndexLoadOperation attaches an index here before building a header reader and sets it back
     * to null afterwards.
     */
    IImageReaderBuilder withIndex(Index index);
}
