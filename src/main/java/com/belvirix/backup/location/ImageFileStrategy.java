/*
 * Abstracts how an image file is laid out on local storage: it opens input streams for a section
 * or for the index and output streams per section, checks for and deletes files by base name in a
 * directory, reports an image's size, and fills an ImageFileInfo's local parts from its base name.
 */
package com.belvirix.backup.location;

import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.index.Index;
import com.belvirix.io.InputStreamWithPosition;
import com.belvirix.io.OutputStreamWithPosition;

import java.io.File;
import java.io.IOException;

public interface ImageFileStrategy {
	InputStreamWithPosition createInputStream(ImageFileInfo imageFileInfo, Index index, ImageFileSectionType section) throws IOException, ImageFileFormatException;
	InputStreamWithPosition createInputStreamForIndex(ImageFileInfo imageFileInfo) throws IOException, ImageFileFormatException;
	OutputStreamWithPosition createOutputStream(ImageFileInfo imageFileInfo, ImageFileSectionType section) throws IOException;
	boolean existsFromBaseName(File localDir, String baseName) throws IOException;
	void deleteFromBaseName(File localDir, String baseName) throws IOException;
	long getSize(ImageFileInfo imageFileInfo) throws IOException;
	void buildLocalPartsFromBaseName(ImageFileInfo imageFileInfo) throws IOException;
    String getName();
}
