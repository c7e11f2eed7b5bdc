/*
 * Writes output as numbered parts baseName.1, baseName.2 and so on, each with a byte limit.
 * getInitialContext either deletes existing parts and opens part 1, or, when appending, moves the
 * inherited counter past the existing parts and then reopens the last part or starts a new one.
 * getNextStream then opens the next numbered part by bumping that counter. Deciding when to roll
 * is left to the caller, which reads the limit from getStreamLimit.
 */
package com.belvirix.io.multipart;

import com.belvirix.io.DefaultFileOutputStreamFactory;
import com.belvirix.io.DefaultFileSystem;
import com.belvirix.io.FileOutputStreamFactory;
import com.belvirix.io.FileSystem;
import com.belvirix.io.OutputStreamWithPosition;
import com.belvirix.io.rollingfile.OutputRollingPolicy;
import com.belvirix.io.rollingfile.OutputRollingPolicyInitialContext;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * FileOutputMultiPartPolicy is an OutputRollingPolicy implementation which
 * writes to multiple files named 'basename'.%1, 'basename.%2', etc.
 * 
 */
public class FileOutputMultiPartPolicy extends FileMultiPartPolicyBase
		implements OutputRollingPolicy
{
	/**
	 * The static FileOutputStream factory
	 */
	public static FileOutputStreamFactory FILE_OUTPUT_STREAM_FACTORY = new DefaultFileOutputStreamFactory();
	
	public static FileSystem FILE_SYSTEM = new DefaultFileSystem();

	private final long fileLimit;

	public FileOutputMultiPartPolicy(File baseDir, String baseName,
			long fileSizeLimit)
	{
		super(baseDir, baseName);
		fileLimit = fileSizeLimit;
	}

	public OutputRollingPolicyInitialContext getInitialContext(boolean append)
			throws IOException
	{
		OutputRollingPolicyInitialContext context;
		
		if (append)
		{
			List<File> files = MultiPartFileUtils.getFiles(FILE_SYSTEM, baseDir, baseName);
			
			// getFiles throws if part 1 is missing, so the list holds at least one file here.
			File lastFile = files.get(files.size() - 1);
			
			// Moves the part numbering past every existing part.
			for (int i = 0; i < files.size(); i++)
			{
				getNextFile();
			}
			
			// Counts only the parts before the last one; for parts of 100, 100 and 40 bytes with a
			// limit of 100, this gives 200, and the 40-byte last part is reopened in append mode.
			long byteWritten = 0;
			
			for(int i = 0; i < files.size() - 1; i++)
			{
				byteWritten += FILE_SYSTEM.length(files.get(i));
			}

			// Only an exact match counts as full; for three 100-byte parts and a limit of 100, the
			// total becomes 300, and getNextStream opens part 4 because the counter stands at 3.
			if (FILE_SYSTEM.length(lastFile) == fileLimit)
			{
				byteWritten += FILE_SYSTEM.length(lastFile);
				context = new OutputRollingPolicyInitialContext(getNextStream(), byteWritten);
			}
			else
			{
				context = new OutputRollingPolicyInitialContext(FILE_OUTPUT_STREAM_FACTORY
						.make(lastFile, true), FILE_SYSTEM.length(lastFile), byteWritten);
			}
		}
		else
		{
			MultiPartFileUtils.delete(baseDir, baseName);

			context = new OutputRollingPolicyInitialContext(FILE_OUTPUT_STREAM_FACTORY
					.make(getInitialFile()), 0);
		}

		return context;
	}

	public OutputStreamWithPosition getNextStream() throws IOException
	{
		return FILE_OUTPUT_STREAM_FACTORY.make(getNextFile());
	}

	public long getStreamLimit()
	{
		return fileLimit;
	}
}
