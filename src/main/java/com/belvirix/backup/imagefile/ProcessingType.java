package com.belvirix.backup.imagefile;

/**
 * Returned from onBeginEntry to choose how that entry is handled.
 */
public enum ProcessingType {
/**
 * Continue processing the file based on the container header and
 * attributes, if the entry represents a container.
 */
	ProcessContainer,
/**
 * Provide the entry as a stream of binary data. This allows
 * someone else to process the stream.
 */
	ProcessStream
}
