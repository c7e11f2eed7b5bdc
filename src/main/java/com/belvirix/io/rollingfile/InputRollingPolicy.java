package com.belvirix.io.rollingfile;

import com.belvirix.io.InputStreamWithPosition;

import java.io.IOException;

/**
 * Supplies the files of a set in order. RollingInputStream treats a null from getNextStream as the
 * end of the data.
 */
public interface InputRollingPolicy {
	/**
	 * returns the initial stream needing to be read
	 */
	public InputStreamWithPosition getInitialStream() throws IOException;
	/**
	 * returns the next stream needing to be read
	 */
	public InputStreamWithPosition getNextStream() throws IOException;
	
	/**
	 * skip n number of bytes and return an InputRollingPolicySkipContext as a result
	 */
	public InputRollingPolicySkipContext skip(long n) throws IOException;
}
