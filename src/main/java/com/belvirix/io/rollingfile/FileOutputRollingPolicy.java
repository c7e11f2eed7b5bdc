package com.belvirix.io.rollingfile;

import com.belvirix.io.DefaultFileOutputStreamFactory;
import com.belvirix.io.DefaultFileSystem;
import com.belvirix.io.FileOutputStreamFactory;
import com.belvirix.io.FileSystem;
import com.belvirix.io.FilenameUtils;
import com.belvirix.io.OutputStreamWithPosition;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Implementation of OutputRollingPolicy that rolls through files named in a style
 * like this (<conf>.xml, <conf>.x01, <conf>.x02, ...)
 */
public class FileOutputRollingPolicy extends FileRollingPolicyBase implements OutputRollingPolicy{
	
	public static FileOutputStreamFactory FILE_OUTPUT_STREAM_FACTORY = new DefaultFileOutputStreamFactory();
    public static FileSystem FILE_SYSTEM = new DefaultFileSystem();
	/**
	 * Maximum bytes per file. A file exactly this long counts as full.
	 */
	private final long fileLimit; 
	
	public FileOutputRollingPolicy(File baseDir, String baseName,
			String extention, long fileLimit) {
		super(baseDir, baseName, extention);
		this.fileLimit = fileLimit;
	}

	@Override
	public OutputRollingPolicyInitialContext getInitialContext(boolean append)
			throws IOException {
		OutputRollingPolicyInitialContext context;
		if(append){
			// open the last one in sequence order and 
			// position it to where writing last ended
			// defer to the next stream if the last file has been fully 
			// written to.
			List<File> files = 
				RollingFileUtils.getFiles(baseDir, baseName, extention);
			// getFiles throws when the root file is missing, so the list is never empty here.
			File lastFile = files.get(files.size() - 1);
			String lastFilename = lastFile.getPath();
			// update last file number so that the next file will be correct
			// sequence number
			if(!FilenameUtils.isExtension(lastFilename, extention)){
				String seqStr = lastFilename.substring(lastFilename.length()-2);
				int seq = Integer.parseInt(seqStr);
		        currentFile = seq;    
			}
	        
			// Only files before the last are summed. The last file's own length is passed
			// separately as the first stream's offset.
			long byteWritten = 0; //how many bytes written so far?
			for(int i = 0; i < files.size()-1; i++){
				byteWritten += FILE_SYSTEM.length(files.get(i));
			}
			// Only an exact match with the limit rolls to a new file.
			if(FILE_SYSTEM.length(lastFile) == fileLimit){
				// last one is exhausted. we'll defer to the next stream..
				byteWritten += FILE_SYSTEM.length(lastFile);
				// The full last file is added to the byte count, and getNextStream opens the file
				// numbered one past it, starting at offset 0.
				context = new OutputRollingPolicyInitialContext(getNextStream(), byteWritten);
			}else{
				// It will be appending.
				context = new OutputRollingPolicyInitialContext(
						FILE_OUTPUT_STREAM_FACTORY.make(lastFile, true),
						FILE_SYSTEM.length(lastFile),
						byteWritten
						);
			}
		}else{
			// start at the top
			RollingFileUtils.delete(baseDir, baseName, extention);
			// Without append, the whole set is deleted and writing restarts at the root file with
			// the sequence reset to 0.
			context = new OutputRollingPolicyInitialContext(
					FILE_OUTPUT_STREAM_FACTORY.make(getInitialFile()), 0);
		}
		return context;
	}

	@Override
	public OutputStreamWithPosition getNextStream() throws IOException {
		return FILE_OUTPUT_STREAM_FACTORY.make(getNextFile());
	}

	@Override
	public long getStreamLimit() {
		return fileLimit;
	}
}
