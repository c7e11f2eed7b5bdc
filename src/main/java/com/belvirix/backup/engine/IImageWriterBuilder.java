package com.belvirix.backup.engine;

import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.location.ImageFileInfo;

import java.io.IOException;

/**
 * Configuration methods return a builder so calls can be chained. Each build method opens a writer
 * for one region of the image, using the configuration set so far.
 */
public interface IImageWriterBuilder {
	IImageWriterBuilder useCompression(boolean use);

	IImageWriterBuilder encryptWith(byte[] salt, String password);

	IImageWriterBuilder encryptedWithKey(byte[] salt, byte[] key);

	IImageWriter buildForImageHeader(ImageFileInfo imageFileInfo) throws IOException;

	IImageWriter buildForContent(ImageFileInfo imageFileInfo) throws IOException;

	IImageWriter buildForUncompressibleContent(ImageFileInfo imageFileInfo) throws IOException;

	IImageWriter buildForIndex(ImageFileInfo imageFileInfo) throws IOException;
}
