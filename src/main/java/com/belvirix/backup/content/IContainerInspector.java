package com.belvirix.backup.content;

import com.belvirix.backup.imagefile.BufferedContainer;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.ImageFileFormatException;

import java.io.IOException;

/**
 * Receives each buffered container with its entry type. Returning true tells the caller this
 * inspector consumed it.
 */
public interface IContainerInspector {
    /**
     * Inspect the contents of the container
     * @param container The container
     * @param entryType The container entry type
     * @return When true the container is consumed
     * @throws java.io.IOException
     */
	boolean onContainer(BufferedContainer container, EntryType entryType) throws IOException, ImageFileFormatException;
}
