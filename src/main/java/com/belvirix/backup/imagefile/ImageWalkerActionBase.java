/*
 * Gives each callback declared here an empty body, so a subclass overrides only the events it
 * cares about. The one callback with a result, onBeginEntry, answers ProcessContainer by default.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;

/**
 * Provides stub implementation of ImageWalkerAction, suitable for use as a
 * base class for most classes which implement ImageWalkerAction.
 *
 */
public class ImageWalkerActionBase implements ImageWalkerAction {
// From com.belvirix.backup.imagefile.ImageWalkerAction:
    public void onImageHeader(ImageEntryHeader imageHeader) throws ImageWalkerException {
    }

    /**
     * A subclass overrides this to return ProcessStream when it wants an entry as a stream of data
     * instead of container processing. Without an override, every entry gets ProcessContainer.
     */
    public ProcessingType onBeginEntry(EntryHeader entryHeader, Category category, EntryType type, long position) throws ImageWalkerException {
        return ProcessingType.ProcessContainer;
    }

    public void onData(EntryHeader entry, IImageReader imageReader) throws ImageWalkerException {
    }

    public void onStartContainer(int numProperties)  throws ImageWalkerException {
    }

    public void onContainerProperty(String key, PropertyValue value) throws ImageWalkerException {
    }

    public void onEndContainer()  throws ImageWalkerException {
    }

    public void onEndEntry() throws ImageWalkerException {
    }

    public void onEndOfCompressibleContent()  throws ImageWalkerException {
    }

    public void onEndOfContent()  throws ImageWalkerException {
    }

    public void onIndexLoaded(Index index)  throws ImageWalkerException {
    }

}
