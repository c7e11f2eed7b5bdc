/*
 * Receives progress as a current amount out of a total.
 */
package com.belvirix.util;

public interface ProgressListener {
	public void onProgress(long current, long total);
}
