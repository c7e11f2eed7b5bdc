/*
 * Stores a backup image as local files: one header file, compressed and uncompressed sections
 * split into numbered parts no larger than the span size, and one index file. Writers and readers
 * are chosen per section, rolling multi-part streams for the two content sections and plain file
 * streams for header and index. The same base-name naming scheme is used to list, size, delete and
 * test for a stored image, and to classify a loose file name back into its section.
 */
package com.belvirix.backup.location;

import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.index.Index;
import com.belvirix.collections.Lists;
import com.belvirix.io.FileInputStreamWithPosition;
import com.belvirix.io.FileOutputStreamWithPosition;
import com.belvirix.io.InputStreamWithPosition;
import com.belvirix.io.OutputStreamWithPosition;
import com.belvirix.io.multipart.FileInputMultiPartPolicy;
import com.belvirix.io.multipart.FileOutputMultiPartPolicy;
import com.belvirix.io.multipart.MultiPartFileUtils;
import com.belvirix.io.rollingfile.RollingInputStream;
import com.belvirix.io.rollingfile.RollingOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiPartLocalSpannedFileImageFileStrategy implements ImageFileStrategy {
	
	public static final String HEADER_FILE_EXTENTION = "sbf";
	public static final String COMPRESSED_FILE_EXTENTION = "sbz";
	public static final String UNCOMPRESSED_FILE_EXTENTION = "sbu";
	public static final String INDEX_FILE_EXTENTION = "sbi";
	

	private static final Logger logger = Logger.getLogger(MultiPartLocalSpannedFileImageFileStrategy.class.getName());
	
	/**
	 * Each pattern is anchored at the end of the name; the two content patterns also require a
	 * numeric part suffix such as ".sbz.2".
	 */
	private static final Pattern HEADER_MATCH = Pattern.compile("\\." + HEADER_FILE_EXTENTION + "$");
	private static final Pattern COMPRESSED_MATCH = Pattern.compile("\\." + COMPRESSED_FILE_EXTENTION + "\\.\\d+$");
	private static final Pattern UNCOMPRESSED_MATCH = Pattern.compile("\\." + UNCOMPRESSED_FILE_EXTENTION + "\\.\\d+$");
	private static final Pattern INDEX_MATCH = Pattern.compile("\\." + INDEX_FILE_EXTENTION + "$");
	
	/**
	 * Parallel to IMAGE_FILE_SECTION_TYPES, so a match at index i yields the section type at index
	 * i; the two arrays must stay in the same order.
	 */
	private static final Pattern[] EXT_MATCH_PATTERNS = new Pattern[] { HEADER_MATCH, COMPRESSED_MATCH, UNCOMPRESSED_MATCH, INDEX_MATCH };
	private static final ImageFileSectionType[] IMAGE_FILE_SECTION_TYPES = new ImageFileSectionType[] { ImageFileSectionType.HEADER, ImageFileSectionType.COMPRESSED, ImageFileSectionType.UNCOMPRESSED, ImageFileSectionType.INDEX };

	/**
	 * Only the output side uses this, as the size limit handed to the rolling policy for the
	 * compressed and uncompressed sections.
	 */
	protected final long spanSize;
		
	public MultiPartLocalSpannedFileImageFileStrategy(long spanSize) {
		this.spanSize = spanSize;
	}
	
	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public OutputStreamWithPosition createOutputStream(ImageFileInfo imageFileInfo, ImageFileSectionType fileSectionType) throws IOException{
		if(imageFileInfo.getLocalDir() == null) {
			throw new IllegalArgumentException("ImageFileInfo must have localDir set");
		}

		OutputStreamWithPosition outputStream = null;
		if(fileSectionType == ImageFileSectionType.COMPRESSED || fileSectionType == ImageFileSectionType.UNCOMPRESSED) {			
			outputStream = new RollingOutputStream(createOutputRollingPolicy(imageFileInfo, fileSectionType, spanSize), false);
		} else {
			// Header and index files are registered on imageFileInfo before the stream opens, so
			// getSize counts them; content parts are handled through the rolling policy, which
			// receives imageFileInfo.
			File file = new File(imageFileInfo.getLocalDir() , getFileName(imageFileInfo.getBaseName(), fileSectionType));
			
			imageFileInfo.addLocalFilePart(file);			
			
			outputStream = new FileOutputStreamWithPosition(file);
		}
		
		return outputStream;
	}
	
	public FileOutputMultiPartPolicy createOutputRollingPolicy(ImageFileInfo imageFileInfo, ImageFileSectionType fileSectionType, long spanSize) {
		return new ImageFileStrategyOutputMultiPartPolicy(imageFileInfo.getLocalDir(), getFileName(imageFileInfo.getBaseName(), fileSectionType), spanSize, imageFileInfo);
	}

	@Override
	public InputStreamWithPosition createInputStreamForIndex(ImageFileInfo imageFileInfo) throws IOException, ImageFileFormatException {
		return createInputStream(imageFileInfo, null, ImageFileSectionType.INDEX);
	}
	
	@Override
	public InputStreamWithPosition createInputStream(ImageFileInfo imageFileInfo, Index index, ImageFileSectionType fileSectionType) throws IOException {
		if(imageFileInfo.getLocalDir() == null) {
			throw new IllegalArgumentException("ImageFileInfo must have localDir set");
		}
		
		InputStreamWithPosition inputStream = null;
		if(fileSectionType == ImageFileSectionType.COMPRESSED || fileSectionType == ImageFileSectionType.UNCOMPRESSED) {
			FileInputMultiPartPolicy policy = new FileInputMultiPartPolicy(imageFileInfo.getLocalDir(), getFileName(imageFileInfo.getBaseName(), fileSectionType));
			inputStream = new RollingInputStream(policy);
		} else {			
			File file = new File(imageFileInfo.getLocalDir(), getFileName(imageFileInfo.getBaseName(), fileSectionType));
			inputStream = new FileInputStreamWithPosition(file);
		}
		
		return inputStream;
	}

	@Override
	public long getSize(ImageFileInfo imageFileInfo) {
		long size = 0;
		// Sums the lengths of whatever parts imageFileInfo currently lists, so it reflects only
		// parts registered during writing or loaded by buildLocalPartsFromBaseName.
		for (File file : imageFileInfo.getLocalFileParts()) {
			size += file.length();
		}
		return size;
	}

	@Override
	public void buildLocalPartsFromBaseName(ImageFileInfo imageFileInfo)
			throws IOException {
		
		List<File> localFileParts = getFilesFromBaseName(imageFileInfo.getLocalDir(), imageFileInfo.getBaseName());
		imageFileInfo.setLocalFileParts(localFileParts);		
	}

	@Override
	public void deleteFromBaseName(File baseDir, String baseName) throws IOException {
		// The full list is built before any deletion, so a missing header, compressed or index
		// part throws and leaves every file in place; the result of each delete is ignored.
		List<File> files = getFilesFromBaseName(baseDir, baseName);
		for (File file : files) {
			file.delete();
		}	
	}	
		
	@Override
	public boolean existsFromBaseName(File baseDir, String baseName) throws IOException {
		boolean exists = false;
		
		// Only FileNotFoundException means absent; any other IOException from listing still
		// propagates to the caller.
		try {
			getFilesFromBaseName(baseDir, baseName);
			exists = true;
		} catch(FileNotFoundException e) {
			//do nothing, it is an expected exception
		}
		
		return exists;
	}
	
	/**
	 * Returns parts in stored order: header, compressed parts, any uncompressed parts, index.
	 * Header and index are mandatory, and an exception from listing compressed parts is not
	 * caught, while the uncompressed section may be missing.
	 */
	List<File> getFilesFromBaseName(File localDir, String baseName) throws IOException {
		List<File> parts = Lists.newArrayList();
		
		// header section
		String fileName = getFileName(baseName, ImageFileSectionType.HEADER);		
		File header = new File(localDir, fileName);
		if(!header.exists()){
			throw new FileNotFoundException("Missing header part " + header);
		}
		parts.add(header);
		
		// compressed section
		List<File> files = MultiPartFileUtils.getFiles(localDir, getFileName(baseName, ImageFileSectionType.COMPRESSED));
		for (File file : files) {
			parts.add(file);
		}

		try{
			// un-compressed section
			files = MultiPartFileUtils.getFiles(localDir, getFileName(baseName, ImageFileSectionType.UNCOMPRESSED));
			for (File file : files) {
				parts.add(file);
			}			
		} catch(FileNotFoundException e) {
			//do nothing, it is an expected exception as not all images have un-compressed section
		}

		// index section
		File index = new File(localDir, getFileName(baseName, ImageFileSectionType.INDEX));		
		if(!index.exists()){
			throw new FileNotFoundException("Missing index part " + index);
		}
		parts.add(index);
		
		return parts;
	}
	
	/**
	 * For example, base name "disk" with COMPRESSED gives "disk.sbz"; spanned parts on disk then
	 * carry a numeric suffix after this name.
	 */
	public static String getFileName(String baseName, ImageFileSectionType fileSectionType) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(baseName);
		stringBuilder.append('.');
		
		switch (fileSectionType) {
			case HEADER:
				stringBuilder.append(HEADER_FILE_EXTENTION);
				break;
			case COMPRESSED:
				stringBuilder.append(COMPRESSED_FILE_EXTENTION);
				break;
			case UNCOMPRESSED:
				stringBuilder.append(UNCOMPRESSED_FILE_EXTENTION);
				break;
			case INDEX:
				stringBuilder.append(INDEX_FILE_EXTENTION);
				break;
		}	
		
		return stringBuilder.toString();		
	}

	/**
	 * For example, "disk.sbz.3" fails the header pattern, then matches the compressed one at
	 * ".sbz.3", giving baseName "disk", ext ".sbz.3" and type COMPRESSED. A name matching no
	 * pattern, such as "disk.sbz" without a part number, returns null.
	 */
	public static FileClassificationResult classifyFile(String fileName){		
		for (int i = 0; i < EXT_MATCH_PATTERNS.length; ++i) {
			Matcher match = EXT_MATCH_PATTERNS[i].matcher(fileName);
			if(match.find()){
				String baseName = fileName.substring(0, match.start());
				String ext = fileName.substring(match.start());
				return new FileClassificationResult(IMAGE_FILE_SECTION_TYPES[i], baseName, ext);
			}
		}
		
		return null;
	}
	
	public static class FileClassificationResult {		
		/**
		 * Holds the matched suffix including its leading dot, so baseName plus ext rebuilds the
		 * original name.
		 */
		public final String ext;
		public ImageFileSectionType sectionType;
		public String baseName;
		
		public FileClassificationResult(ImageFileSectionType sectionType, String baseName, String ext){
			this.ext = ext;
			this.sectionType = sectionType;
			this.baseName = baseName;
		}
	}
}
