/*
 * Binary size constants and converters to bytes. The cast truncates, so megabytesInBytes(1.5)
 * gives 1572864 and kilobytesInBytes(0.0005) gives 0.
 */
package com.belvirix.util;

public class Sizes {
	public static final long BYTES_IN_KB = 1024L;
	public static final long BYTES_IN_MB = 1048576L;
	public static final long BYTES_IN_GB = 1073741824L;
	
	public static long kilobytesInBytes(double number) {
		return (long)(BYTES_IN_KB * number);
	}
	
	public static long megabytesInBytes(double number) {
		return (long)(BYTES_IN_MB * number);
	}
	
	public static long gigabytesInBytes(double number) {
		return (long)(BYTES_IN_GB * number);
	}
}
