/*
 * Reads a rolling file set as one continuous range of bytes. getInitialStream lists the set's
 * files in order, records each file's absolute start offset and inclusive end offset, and opens
 * the first file. getNextStream closes the current file and opens the next one, returning null
 * after the last. skip adds n to the current position within the file to get a target offset in
 * the whole set, reopens the file that holds that offset and skips into it. getInitialStream must
 * run first, because the other methods rely on the offset table, index and open stream it sets up.
 */
package com.belvirix.io.rollingfile;

import com.belvirix.io.DefaultFileInputStreamFactory;
import com.belvirix.io.DefaultFileSystem;
import com.belvirix.io.FileInputStreamFactory;
import com.belvirix.io.FileInputStreamWithPosition;
import com.belvirix.io.FileSystem;
import com.belvirix.io.IOUtils;
import com.belvirix.io.InputStreamWithPosition;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Implementation of InputRollingPolicy that rolls through files named in a style
 * like this (<conf>.xml, <conf>.x01, <conf>.x02, ...)
 */
public class FileInputRollingPolicy extends FileRollingPolicyBase implements InputRollingPolicy{
	
	private static Logger logger = Logger.getLogger(FileInputRollingPolicy.class.getName());
	
	/**
	 * These are static and can be replaced, so every instance opens and measures files through
	 * whatever is assigned here.
	 */
	public static FileInputStreamFactory FILE_INPUT_STREAM_FACTORY = new DefaultFileInputStreamFactory();
	public static FileSystem FILE_SYSTEM = new DefaultFileSystem();
	/**
	 * Holds one entry per file in set order, with offsets counted across the whole set.
	 */
	private Vector<FileInfo> rollingFiles;
	private FileInputStreamWithPosition currentStream;
	/**
	 * Index into rollingFiles of the file that currentStream reads.
	 */
	private int fileIndex;
	
	public FileInputRollingPolicy(File baseDir, String baseName, String extention) throws IOException{
		super(baseDir, baseName, extention);
	}

	@Override
	public InputStreamWithPosition getInitialStream() throws IOException {
		logger.fine("getInitialStream() baseDir=" + baseDir + " baseName=" + baseName + " ext=" + extention);
		List<File> baseFiles = RollingFileUtils.getFiles(baseDir, baseName, extention);
		rollingFiles = new Vector<FileInfo>(baseFiles.size());
		long currStart = 0;
		// Starting at -1 makes each end offset inclusive: files of 100 and 50 bytes give [0,99]
		// and [100,149].
		long currEnd = -1;
		for(File f : baseFiles){
			currEnd += FILE_SYSTEM.length(f);
			rollingFiles.add(new FileInfo(f, currStart, currEnd));
			currStart += FILE_SYSTEM.length(f);
		}
		fileIndex = 0;
		currentStream = FILE_INPUT_STREAM_FACTORY.make(rollingFiles.get(fileIndex).file);
		return currentStream;
	}


	@Override
	public InputStreamWithPosition getNextStream() throws IOException {
		IOUtils.closeQuietly(currentStream);
		fileIndex++;
		InputStreamWithPosition rv = null;
		// Past the last file, the closed stream stays in currentStream and null tells the caller
		// the set is exhausted.
		if(fileIndex < rollingFiles.size()){
			logger.fine("getNextStream() new stream: " + rollingFiles.get(fileIndex));
			currentStream = FILE_INPUT_STREAM_FACTORY.make(rollingFiles.get(fileIndex).file);
			rv = currentStream;
		}
		return rv;
	}
	
	@Override
	public InputRollingPolicySkipContext skip(long n) throws IOException {
		// get current position
		long curPos = currentStream.position();
		// the new position shall be the absolute current position plus n
		long newPos = (fileIndex == 0 ? 0 : rollingFiles.get(fileIndex-1).endPosition+1) + curPos + n;
		
		// find span with greater end position than new position.
		int spansSkipped = 0;
		logger.fine("skip(" + n + "): curPos=" + curPos + " newPos=" + newPos);
		// With the table above, at file 1 with position 10 and n=30, the target is 100+10+30=140.
		// File 1 ends at 149, so no span is skipped.
		while((fileIndex+spansSkipped < rollingFiles.size()) 
				&& (rollingFiles.get(fileIndex+spansSkipped).endPosition < newPos)){
			spansSkipped++;
		}
		// A target beyond the last end offset, such as 155 in that set, finds no span and fails
		// before the current stream is closed.
		if(fileIndex + spansSkipped >= rollingFiles.size()){
			// we didn't find enough.. so something is askew.
			logger.severe("Failed to find span with offset required: " 
					+ (fileIndex + spansSkipped)
					+ " spans: " + rollingFiles.size());
			throw new IOException("Cannot skip past end of file");
		}
		
		IOUtils.closeQuietly(currentStream);
		fileIndex += spansSkipped;
		FileInfo newFile = rollingFiles.get(fileIndex);
		// The target file is reopened even when it is the current one, because skipBytes is
		// measured from that file's start.
		currentStream = FILE_INPUT_STREAM_FACTORY.make(newFile.file);
		long skipBytes = newPos - newFile.startPosition;
		currentStream.skip(skipBytes);
		final String info = String.format("%s[%d,%d] (skipped: %d)",newFile.file, 
				newFile.startPosition, newFile.endPosition, skipBytes);
		logger.fine("skip() found offset in span " + info);
		return new InputRollingPolicySkipContext(currentStream, rollingFiles.get(fileIndex).startPosition,
				skipBytes);
	}
	
	public List<FileInfo> getRollingFiles() {
	    return rollingFiles;
	}
	
	public class FileInfo{
	    public File file;
	    public long startPosition;
	    public long endPosition;
	    
	    public FileInfo(File file, long startPosition, long endPosition) {
	        this.file = file;
	        this.startPosition = startPosition;
            this.endPosition = endPosition;
        }
	    
	    @Override
	    public String toString() {
	        return "FileInfo{file=" + file + ", startPosition=" + startPosition + ", endPosition=" + endPosition + "}";
	                
	    }
	}
}
