/*
 * Stores an image file as a series of rolling part files with the "sbf" extension under the info's
 * local directory, each part bounded by the span size given at construction. Writing goes through
 * a RollingOutputStream driven by a rolling policy built on each call. Size, part listing,
 * deletion and existence checks all delegate to RollingFileUtils with the same directory, base
 * name and extension. getSize reads the first entry of the info's part list, so
 * buildLocalPartsFromBaseName must fill that list first.
 */
package com.belvirix.backup.location;

import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.index.Index;
import com.belvirix.io.InputStreamWithPosition;
import com.belvirix.io.OutputStreamWithPosition;
import com.belvirix.io.rollingfile.RollingFileUtils;
import com.belvirix.io.rollingfile.RollingOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RollingFileSpanningImageFileStrategy implements ImageFileStrategy {
	public static final String FILE_EXTENSION = "sbf";
	/**
	 * Maximum span handed to each rolling policy; it is not checked here, so any value, including
	 * zero or a negative one, reaches the policy unchanged.
	 */
	private final long spanSize;

	public RollingFileSpanningImageFileStrategy(long spanSize) {
		this.spanSize = spanSize;
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public OutputStreamWithPosition createOutputStream(ImageFileInfo imageFileInfo, ImageFileSectionType fileSectionType) throws IOException {
		if(imageFileInfo.getLocalDir() == null) {
			throw new IllegalArgumentException("ImageFileInfo must have localDir set");
		}

		// Only the header section is written with the content flag off; index, compressed and
		// uncompressed sections all count as content for the rolling stream.
		boolean isContentSection = fileSectionType != ImageFileSectionType.HEADER;

		// A new policy is built on every call from the info's directory and base name, the fixed
		// extension and the span size, and the info itself is passed in as well.
		ImageFileStrategyOutputRollingPolicy policy = new ImageFileStrategyOutputRollingPolicy(imageFileInfo.getLocalDir(), imageFileInfo.getBaseName(), FILE_EXTENSION, spanSize, imageFileInfo);
		return new RollingOutputStream(policy, isContentSection);
	}
	
	@Override
	public InputStreamWithPosition createInputStreamForIndex(ImageFileInfo imageFileInfo) throws IOException, ImageFileFormatException {
		// The index is what is being read here, so no Index object exists yet and null is passed.
		return createInputStream(imageFileInfo, null, ImageFileSectionType.INDEX);
	}
	
	@Override
	public InputStreamWithPosition createInputStream(ImageFileInfo imageFileInfo, Index index, ImageFileSectionType sectionType) throws IOException, ImageFileFormatException {
		if(imageFileInfo.getLocalDir() == null) {
			throw new IllegalArgumentException("ImageFileInfo must have localDir set");
		}
		
		throw new UnsupportedOperationException("createInputStream() not implemented for RollingFileSpanningImageFileStrategy");
	}

	@Override
	public long getSize(ImageFileInfo imageFileInfo) throws IOException {
		// Size is computed starting from the first part
		return RollingFileUtils.length(imageFileInfo.getLocalFileParts().get(0));
	}

	@Override
	public void buildLocalPartsFromBaseName(ImageFileInfo imageFileInfo) throws IOException {
		// Replaces the info's part list with the files RollingFileUtils finds for this base name;
		// getSize indexes element 0 of that list.
		imageFileInfo.setLocalFileParts(RollingFileUtils.getFiles(imageFileInfo.getLocalDir(), imageFileInfo.getBaseName(), FILE_EXTENSION));
	}
	
	@Override
	public void deleteFromBaseName(File baseDir, String baseName) throws IOException {
		RollingFileUtils.delete(baseDir, baseName, FILE_EXTENSION);
	}
	
	@Override
	public boolean existsFromBaseName(File baseDir, String baseName) throws IOException {
		// Existence is decided only by whether listing the parts throws FileNotFoundException; any
		// other IOException propagates to the caller instead of meaning absent.
		boolean exists = true;
		
		try {
			RollingFileUtils.getFiles(baseDir, baseName, FILE_EXTENSION);
		} catch (FileNotFoundException e) {
			exists = false;
		}
		
		return exists;
	}
}
