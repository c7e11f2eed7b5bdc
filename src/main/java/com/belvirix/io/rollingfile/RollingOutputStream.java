/*
 * Writes one logical output across a series of streams supplied by an OutputRollingPolicy,
 * switching to the policy's next stream whenever the current one reaches the policy's limit. limit
 * holds the bytes still allowed in the current stream, and bytesWritten is the base added to that
 * stream's own position.
 */
package com.belvirix.io.rollingfile;

import com.belvirix.io.OutputStreamWithPosition;

import java.io.IOException;

public class RollingOutputStream extends OutputStreamWithPosition{

	private final OutputRollingPolicy rollingPolicy;
	private OutputStreamWithPosition out;
	private long limit;
	private long bytesWritten;
	
	public RollingOutputStream(OutputRollingPolicy rollingPolicy) throws IOException {
		this(rollingPolicy, false);
	}
	
	public RollingOutputStream(OutputRollingPolicy rollingPolicy, boolean append) throws IOException {
		this.rollingPolicy = rollingPolicy;
		OutputRollingPolicyInitialContext context = rollingPolicy.getInitialContext(append);
		out = context.getStream();
		limit = rollingPolicy.getStreamLimit();
		// When appending to a partly filled file, only the remaining room counts: a limit of 1000
		// with 300 bytes already present leaves 700.
		limit -= context.getInitialOffset();
		bytesWritten = context.getInitialBytesRead();
	}
	
	
	@Override
	public void close() throws IOException {
		out.close();
	}
	
	@Override
	public void flush() throws IOException {
		out.flush();
	}
	
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		int offset = 0;
		int left = len;
		// Each pass writes at most the room left: with limit 3 and len 5 it writes 3, rolls over,
		// then writes 2.
		while(left > 0){
			// Switching only when limit reaches 0 opens a new stream lazily, on the first byte
			// that does not fit.
			if(limit == 0){
				nextStream();
			}
			int n = (int)((left <= limit) ? left : limit);
			out.write(b, off+offset, n);
			limit -= n;
			left -= n;
			offset += n; 
		}
	}
	
	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}
	
	@Override
	public void write(int b) throws IOException {
		if(limit == 0){
			nextStream();
		}
		out.write(b);
		limit--;
	}
	
	private void nextStream() throws IOException{
		if (out != null) {
			out.close();
		}
		out = rollingPolicy.getNextStream();
		limit = rollingPolicy.getStreamLimit();
		bytesWritten += limit;
	}
	

	@Override
	public long position() throws IOException {
		return bytesWritten + out.position();
	}
}
