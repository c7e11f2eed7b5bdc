/*
 * Carries the result of a skip: the stream now open on the target file, that file's start offset
 * within the whole set, and how many bytes were skipped inside that file.
 */
package com.belvirix.io.rollingfile;

import com.belvirix.io.InputStreamWithPosition;

public class InputRollingPolicySkipContext {
	private final InputStreamWithPosition stream;
	private final long lastOffset;
	private final long skippedBytes;
	
	public InputRollingPolicySkipContext(InputStreamWithPosition stream,
			long lastOffset, long skipBytes) {
		this.stream = stream;
		this.lastOffset = lastOffset;
		this.skippedBytes = skipBytes;
	}
	
	public InputStreamWithPosition getStream() {
		return stream;
	}
	public long getLastOffset() {
		return lastOffset;
	}
	public long getSkippedBytes() {
        return skippedBytes;
    }
}
