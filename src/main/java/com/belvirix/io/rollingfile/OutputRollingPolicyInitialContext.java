/*
 * Tells a writer where to begin. It holds the stream to write to, how many bytes that stream
 * already contains (this is subtracted from its limit), and how many bytes of the set come before
 * it (this is the base for positions).
 */
package com.belvirix.io.rollingfile;

import com.belvirix.io.OutputStreamWithPosition;

public class OutputRollingPolicyInitialContext {
	private OutputStreamWithPosition stream;
	private long initialOffset;
	private long initialBytesRead;
	
	public OutputRollingPolicyInitialContext(OutputStreamWithPosition stream,
			long intialOffest, long initialBytesRead) {
		this.stream = stream;
		this.initialOffset = intialOffest;
		this.initialBytesRead = initialBytesRead;
	}
	
	public OutputRollingPolicyInitialContext(OutputStreamWithPosition stream,
			long initialBytesRead) {
		// A new stream contains nothing yet, so its offset is 0.
		this(stream, 0, initialBytesRead);
	}
	
	public OutputStreamWithPosition getStream() {
		return stream;
	}
	public long getInitialOffset() {
		return initialOffset;
	}
	public long getInitialBytesRead() {
		return initialBytesRead;
	}
}
