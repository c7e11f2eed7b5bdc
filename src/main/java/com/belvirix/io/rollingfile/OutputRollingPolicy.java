package com.belvirix.io.rollingfile;

import com.belvirix.io.OutputStreamWithPosition;

import java.io.IOException;

/**
 * Supplies the files RollingOutputStream writes to. Every stream is capped at getStreamLimit, and
 * the first stream's cap is reduced by the context's initial offset.
 */
public interface OutputRollingPolicy {

	/**
	 * What is the initial stream to be returned and what is the initial
	 * byteCount to be used for rolling purposes
	 * @param append if set to true, then appending will take place to the
	 *        previous stream, determined by however the implementation
	 *        implements this.
	 */
	public OutputRollingPolicyInitialContext getInitialContext(boolean append) throws IOException;
	
	/**
	 * What is the next stream for writing. This is called everytime
	 * exactly when the previous stream has ran out of limit.
	 */
	public OutputStreamWithPosition getNextStream() throws IOException;
	/**
	 * What is the limit for a stream?
	 */
	public long getStreamLimit();
}
