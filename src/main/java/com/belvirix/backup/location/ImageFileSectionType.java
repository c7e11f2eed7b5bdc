/*
 * Identifies which section of an image file a stream reads or writes.
 */
package com.belvirix.backup.location;

public enum ImageFileSectionType {
	HEADER,
	COMPRESSED,
	UNCOMPRESSED,
	INDEX
}
