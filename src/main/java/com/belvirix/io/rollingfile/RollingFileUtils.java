package com.belvirix.io.rollingfile;

import com.belvirix.collections.Lists;
import com.belvirix.io.DefaultFileSystem;
import com.belvirix.io.FileSystem;
import com.belvirix.io.FilenameUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Utility class to allow find and use of Rolling File Sets.
 * A Rolling File Set is made up of a root file (.xml) followed by
 * sequenced files (.x01, .x02,...) where each subsequent file logically
 * maintains the name and order to make a single logical peice of content.
 *
 */
public class RollingFileUtils {
    
	private static final Logger logger = Logger.getLogger(RollingFileUtils.class.getName());
    /**
     * Shared by every static method that is not given a FileSystem. delete throws
     * IllegalStateException when it is null.
     */
    public static FileSystem FILE_SYSTEM = new DefaultFileSystem();

	/**
	 * Returns true if the file/set exists
	 * @param baseDir
	 * @param baseName
	 * @param extention
	 * @throws IOException
	 */
	public boolean exists(File baseDir, String baseName, String extention) throws IOException{
		// Only a missing root file (FileNotFoundException) counts as absent. An IOException for a
		// missing sequence number still propagates.
		boolean found = false;
		try{
			RollingFileUtils.getFiles(baseDir, baseName, extention);
			found = true;
		}catch(FileNotFoundException fnfe){}
		return found;
	}
	
	/**
	 * Wrapper for delete, which will delete all files 
	 * representing file set
	 * @param fullPath
	 */
	public static void delete(File fullPath){
		String fname = fullPath.getPath();
		// Splits the path into directory, base name and extension so that the whole set is
		// addressed.
		File baseDir = new File(FilenameUtils.getFullPath(fname));
		String baseName = FilenameUtils.getBaseName(fname);
		String extention = FilenameUtils.getExtension(fname);
		delete(baseDir, baseName, extention);
	}
	
	/**
	 * Deletes file set from the file system
	 * @param baseDir
	 * @param baseName
	 * @param extention
	 */
	public static void delete(File baseDir, String baseName, String extention) {
	    if (FILE_SYSTEM == null) {
            throw new IllegalStateException("Must set the FILE_SYSTEM");
        }
		// Deletes every file the filter accepts, including sequenced files after a gap in the
		// numbering. The result of each delete is ignored.
		File [] files = FILE_SYSTEM.listFiles(baseDir, 
				new RollingFileFilenameFilter(baseDir, baseName, extention));
		// A null or empty listing deletes nothing.
		if(files != null && files.length > 0){
			for(File file : files){
			    FILE_SYSTEM.delete(file);
			}
		}
	}
	
	/**
	 * Wrapper for length, which will return the full byts-on-disk
	 * for a file set.
	 * @param fullPath
	 * @throws IOException
	 */
	public static long length(File fullPath) throws IOException{
		String fname = fullPath.getPath();
		File baseDir = new File(FilenameUtils.getFullPath(fname));
		String baseName = FilenameUtils.getBaseName(fname);
		String extention = FilenameUtils.getExtension(fname);
		return length(baseDir, baseName, extention);
	}
	
	/**
	 * Finds and returns the full byte-on-disk size for the file set
	 * @param baseDir
	 * @param baseName
	 * @param extention
	 * @throws IOException
	 */
	public static long length(File baseDir, String baseName, String extention) throws IOException{
		return length(FILE_SYSTEM, baseDir, baseName, extention);
	}
	
	/**
	 * Finds and returns the full byte-on-disk size for the file set
	 * @param fileSystem
	 * @param baseDir
	 * @param baseName
	 * @param extention
	 * @throws IOException
	 */
	public static long length(FileSystem fileSystem, File baseDir, String baseName, String extention) throws IOException{
		// Total size across the whole set. It throws the same exceptions as getFiles.
		long len = 0;
		for (File file : getFiles(fileSystem, baseDir, baseName, extention)) {
			len += fileSystem.length(file);
		}
		return len;
	}
	
	/**
	 * Finds and returns a fully ordered list of files as determined
	 * by the Rolling File Convention & RollingFileComparator 
	 * @param fullPath
	 * @throws IOException
	 */
	public static List<File> getFilesFromFullPath(File fullPath) throws IOException{
        return getFilesFromFullPath(FILE_SYSTEM, fullPath);
    }

	/**
	 * Finds and returns a fully ordered list of files as determined
	 * by the Rolling File Convention & RollingFileComparator 
	 * @param fileSystem
	 * @param fullPath
	 * @throws IOException
	 */
	public static List<File> getFilesFromFullPath(FileSystem fileSystem, File fullPath) throws IOException{
		String fname = fullPath.getPath();
		File baseDir = new File(FilenameUtils.getFullPath(fname));
		String baseName = FilenameUtils.getBaseName(fname);
		String extention = FilenameUtils.getExtension(fname);
		return getFiles(fileSystem, baseDir, baseName, extention);
	}
	
	/**
	 * Finds and returns a fully ordered list of files as determined
	 * by the Rolling File Convention & RollingFileComparator 
	 * @param baseDir
	 * @param baseName
	 * @param extention
	 * @throws IOException
	 */
	public static List<File> getFiles(File baseDir, String baseName, String extention) throws IOException {
	    return getFiles(FILE_SYSTEM, baseDir, baseName, extention);
	}
	
    /**
     * Finds and returns a fully ordered list of files as determined
     * by the Rolling File Convention & RollingFileComparator 
     * @param fileSystem
     * @param baseDir
     * @param baseName
     * @param extention
     * @throws IOException
     */
    public static List<File> getFiles(FileSystem fileSystem, File baseDir, String baseName, String extention) throws IOException {
        // create the list, getting the root file and building up the
        // sequence of files after it.
        List<File> files = Lists.newArrayList();
        // The root file must exist before any sequenced file is probed.
        File rootFile = new File(baseDir, baseName + FilenameUtils.EXTENSION_SEPARATOR_STR + extention);
        if(!fileSystem.exists(rootFile)){
            throw new FileNotFoundException("Can't find root file " + rootFile.getPath());
        }
        files.add(rootFile);
        boolean haveFile = true;
        int seq = 1;
        // Probes .x01, .x02, ... and stops at the first missing number, so files after a gap are
        // not collected here.
        while(haveFile){
            File file = new File(baseDir, baseName + FilenameUtils.EXTENSION_SEPARATOR_STR + getSeqExt(extention, seq));
            if(!fileSystem.exists(file)){
                haveFile = false;
            }else{
                files.add(file);
            }
            seq++;
        }
        
        // According to the list returned from the file system, ensure 
        // that the list above is not missing any files
        
        File [] listFiles = fileSystem.listFiles(baseDir,
                new RollingFileFilenameFilter(baseDir, baseName, extention));
        //TODO files found directly from file system should have the same contents from original list parsed.
        if(listFiles.length > files.size()){
            // Listing more matching files than were probed means a number is missing. For example,
            // .xml, .x01 and .x03 list three files but probe only two.
            throw new IOException("Missing sequence in file " + rootFile.getPath());
        }
        
        // sort the list via the Rolling File Comparator
        Collections.sort(files, new RollingFileComparator(extention));
        // Puts the root first, then sequence numbers ascending.
        return files;
    }
	
	/**
	 * Returns a String composed of the first character of the extension
	 * and a two digit sequence number, somthing like 'x01'
	 * @param extention
	 * @param seq
	 */
	public static String getSeqExt(String extention, int seq){
		// Only the first letter of the extension is kept, and the number is zero-padded to two
		// digits: "xml" with 3 gives "x03". The filter and comparator expect three-character
		// extensions, so sequences are expected in 1..99.
		String s = extention.substring(0,1);
		return s + String.format("%02d", seq);
	}
	
	/**
	 * This FileNameFilter determines which files are and are not 
	 * part of a Rolling File set.
	 *
	 */
	public static class RollingFileFilenameFilter implements FilenameFilter {

		private final File baseDir;
		private final String baseName;
		private String extention;
		/**
		 * Records the highest sequence number that accept has seen.
		 */
		int maxSeq;
		
		public RollingFileFilenameFilter(File baseDir, String baseName, String extention) {
			this.baseDir = baseDir;
			this.baseName = baseName;
			this.extention  = extention;
			maxSeq = 0;
		}
		@Override
		public boolean accept(File dir, String filename) {
			boolean accepted = true;
			// Only files directly in baseDir match. File.equals compares path strings, so the same
			// directory given by a different path is rejected.
			if(dir.equals(this.baseDir)){
				String baseFileName = FilenameUtils.getBaseName(filename);
				if(baseFileName.equals(this.baseName)){
					String ext = FilenameUtils.getExtension(filename);
					if(ext.equals(extention)){
						return accepted;
					}else if(ext.length() == 3 && ext.charAt(0)==extention.charAt(0)){
						String seq = ext.substring(1);
						try{
							int i = Integer.parseInt(seq);
							if(i > maxSeq){
								maxSeq = i;
							}
							return accepted;
						}catch(NumberFormatException nfe){}
					}
				}
			}
			return false;
		}
	}
	
	/**
	 * RollingFileComparator determines how to sequence and order
	 * a given Rolling File set. It will sort the list by sequence 
	 * number, with the exception of the root file always being the first.
	 *
	 */
	public static class RollingFileComparator implements Comparator<File> {
		private final String ext;
		
		public RollingFileComparator(String ext){
			this.ext = ext;
		}
		@Override
		public int compare(File file1, File file2) {
			// The root file sorts first, and two root files compare equal.
			int result = 1;
			
			// Do the 2 files share the same base dir? throw exception if not
			String baseDir1 = FilenameUtils.getFullPath(file1.getPath());
			String baseDir2 = FilenameUtils.getFullPath(file2.getPath());
			// Comparing files from different sets is rejected rather than given an arbitrary
			// order.
			if(!baseDir1.equals(baseDir2)){
				throw new IllegalArgumentException("Files do not have the same base dir");
			}
			
			// Do the 2 files share the same base name? throw exception if not
			String baseName1 = FilenameUtils.getBaseName(file1.getPath());
			String baseName2 = FilenameUtils.getBaseName(file2.getPath());
			if(!baseName1.equals(baseName2)){
				throw new IllegalArgumentException("Files do not have the same base name");
			}
			
			// Determine which one is the root file
			String ext1 = FilenameUtils.getExtension(file1.getPath());
			String ext2 = FilenameUtils.getExtension(file2.getPath());
			if(ext1.equals(ext) && ext1.equals(ext2)){
				result = 0;
			}else if(ext1.equals(ext)){
				result = -1;
			}else if(ext2.equals(ext)){
				result = 1;
			}else{
				// they're both sequenced files. We'll sort based on the ints found
				// in them.
				String seqStr1 = ext1.substring(1,3);
				String seqStr2 = ext2.substring(1,3);
				Integer seq1 = Integer.valueOf(seqStr1);
				Integer seq2 = Integer.valueOf(seqStr2);
				result = seq1.compareTo(seq2);
			}
			
			return result;
		}
	}
}
