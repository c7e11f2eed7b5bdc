/*
 * Reads a set of numbered part files as one logical input stream. getInitialStream lists the parts
 * through MultiPartFileUtils, records each part's path and length in a SpanMap and opens the first
 * part. getNextStream closes the current part and opens the one after it. skip turns the current
 * part position into an overall position, adds n, maps the result back to a part and an offset,
 * and reopens that part there. getInitialStream must run before the other two, because spans,
 * index and currentStream are first set there.
 */
package com.belvirix.io.multipart;

import com.belvirix.io.DefaultFileInputStreamFactory;
import com.belvirix.io.DefaultFileSystem;
import com.belvirix.io.FileInputStreamFactory;
import com.belvirix.io.FileInputStreamWithPosition;
import com.belvirix.io.FileSystem;
import com.belvirix.io.IOUtils;
import com.belvirix.io.InputStreamWithPosition;
import com.belvirix.io.SpanMap;
import com.belvirix.io.SpanMap.Span;
import com.belvirix.io.SpanMap.SpanPosition;
import com.belvirix.io.rollingfile.InputRollingPolicy;
import com.belvirix.io.rollingfile.InputRollingPolicySkipContext;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

/**
 * FileInputMultiPartPolicy is an InputRollingPolicy implementation which reads
 * from multiple files named 'basename'.%1, 'basename.%2', etc.
 * 
 */
public class FileInputMultiPartPolicy extends FileMultiPartPolicyBase implements
		InputRollingPolicy
{
	private static Logger logger = Logger
			.getLogger(FileInputMultiPartPolicy.class.getName());

	/** 
	 * The static FileInputStream factory
	 */
	public static FileInputStreamFactory FILE_INPUT_STREAM_FACTORY = new DefaultFileInputStreamFactory();
	
	/**
	 * Lists the parts and reads their lengths; being static, it is shared by every instance.
	 */
	public static FileSystem FILE_SYSTEM = new DefaultFileSystem();

	private FileInputStreamWithPosition currentStream;

	/**
	 * Holds one span per part, in part order; index is the position in spans of the part that
	 * currentStream reads.
	 */
	private SpanMap spans;
	private int index;

	public FileInputMultiPartPolicy(File baseDir, String baseName)
			throws IOException 
	{
		super(baseDir, baseName);
	}

	public InputStreamWithPosition getInitialStream() throws IOException 
	{
		logger.fine("getInitialStream() baseDir=" + baseDir + " baseName="
				+ baseName);
		List<File> baseFiles = MultiPartFileUtils.getFiles(FILE_SYSTEM, baseDir, baseName);

		// Rebuilt on each call, so calling again starts over at the first part; getFiles throws
		// before this point if part 1 is missing.
		spans = new SpanMap();
		for (File file : baseFiles) 
		{
			// Each part's length is read once here, so the span sizes reflect the files as they
			// were at this moment.
			spans.addSpan(Span.create(spans, file.getPath(), null,
					FILE_SYSTEM.length(file)));
		}
		
		index = 0;
		currentStream = FILE_INPUT_STREAM_FACTORY
				.make(new File(spans.getSpan(index).name));

		return currentStream;
	}

	public InputStreamWithPosition getNextStream() throws IOException 
	{
		InputStreamWithPosition nextStream = null;

		IOUtils.closeQuietly(currentStream);

		// Once index reaches spans.size(), null is returned, and each later call keeps
		// incrementing and returning null.
		index++;

		if (index < spans.size()) 
		{
			currentStream = FILE_INPUT_STREAM_FACTORY.make(new File(spans
					.getSpan(index).name));
			nextStream = currentStream;
		}
		return nextStream;
	}

	public InputRollingPolicySkipContext skip(long n) throws IOException 
	{
		// mapSpanPos turns the position within the current part into an overall position, and
		// mapOverallPos maps the new total back to a part and an offset inside it.
		long curPos = spans.mapSpanPos(index, currentStream.position());
		long newPos = curPos + n;

		SpanPosition pos = spans.mapOverallPos(newPos);

		// The current part is always closed and a fresh stream opened, even when the target is the
		// same part, because the new stream is positioned by skipping from its start.
		IOUtils.closeQuietly(currentStream);
		index = pos.span.index;

		Span newSpan = pos.span;
		long skipBytes = pos.offset;
		Long spanEndOffset = null;

		currentStream = FILE_INPUT_STREAM_FACTORY.make(new File(newSpan.name));
		currentStream.skip(skipBytes);

		String info = String.format("%s ranged [%d,%d] on span %s",
				newSpan.name, skipBytes, spanEndOffset, newSpan);
		logger.fine("skip(): " + info);

		// The context carries the new stream, the start position of its span and the offset
		// skipped within that part.
		return new InputRollingPolicySkipContext(currentStream,
				newSpan.startPosition, skipBytes);
	}

	public SpanMap getSpans() 
	{
		return spans;
	}
}
