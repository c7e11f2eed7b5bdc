/*
 * Walks a whole backup image and reports it to an ImageWalkerAction. The index is read through its
 * own reader and handed to the reader builder, then the image header is read. A content reader
 * then steps through entries until an end marker or a premature end of file. An entry with data is
 * either passed as a raw stream or parsed as a property container, as the action chooses. An empty
 * entry only gets begin and end callbacks. At the end of compressible content, the reader is
 * swapped for one over the uncompressible part.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.backup.engine.IImageReaderBuilder;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.ImageFileInfo;

import java.io.EOFException;
import java.io.IOException;
import java.util.logging.Logger;

public class ImageWalker {
	private static final Logger logger = Logger.getLogger(ImageWalker.class.getName());
	
	private final IImageReaderBuilder readerBuilder;
	private final ImageFileInfo imageFileInfo;

	public ImageWalker(IImageReaderBuilder readerBuilder, ImageFileInfo imageFileInfo) {
		this.readerBuilder = readerBuilder;
		this.imageFileInfo = imageFileInfo;
	}
	
	/**
	 * The current content reader is closed in finally, whichever way the walk ends.
	 */
	public void walkImage(ImageWalkerAction action) throws ImageFileFormatException, IOException, ImageWalkerException {
		IImageReader imageReader = null;

		try {
			// The index is read first and passed to withIndex before any other reader is built.
			processIndex(readerBuilder, imageFileInfo, action);
			processImageHeader(action);
            imageReader = readerBuilder.buildForContent(imageFileInfo);
			
			boolean eof = false;

			while(!eof) {
				// The position is taken before the header is read, so callbacks get the offset
				// where the entry header starts.
				long headerPosition = imageReader.position();
				
				EntryData data = getHeaderData(imageReader);
				
				// Null means the data ended before an EndOfContent entry, so the walk stops
				// without calling onEndOfContent.
				if (data==null) {
                    eof = true;
                    continue;
                }
				
				EntryHeader header = data.entryHeader;
				
				if (data.entryType == EntryType.EndOfContent) {
					action.onEndOfContent();
                    eof = true;
                    continue;
                }

                // This marker ends the compressible part. The reader is closed and replaced with
                // one over the uncompressible content, and the loop reads headers from the new
                // reader. The marker itself gets no begin or end callback.
                if (data.entryType == EntryType.EndOfCompressibleContent) {
                	imageReader.close();

                    imageReader = readerBuilder.buildForUncompressibleContent(imageFileInfo);

					action.onEndOfCompressibleContent();
                    continue;
                }

				// A zero-size entry has no body, so only begin and end are reported and the
				// ProcessingType returned by onBeginEntry is ignored.
				if (header.getEntrySize() > 0) {
					processEntry(header, headerPosition, data, imageReader, action);
				} else  {
					action.onBeginEntry(header, data.entryCategory, data.entryType, headerPosition);
					action.onEndEntry();
				}
			}
		} finally {
			if (imageReader != null) {
				imageReader.close();
			}
		}
	}

	/**
	 * Uses its own reader, which is closed even if Index.read fails; the action sees the index
	 * before withIndex gives it to the builder.
	 */
	private void processIndex(IImageReaderBuilder readerBuilder, ImageFileInfo imageFileInfo, ImageWalkerAction action) throws IOException, ImageFileFormatException, ImageWalkerException {
		IImageReader imageReader = readerBuilder.buildForIndex(imageFileInfo);

		Index index = new Index();
		try {
			index.read(imageReader);
		} finally {
			imageReader.close();
		}

		action.onIndexLoaded(index);

		readerBuilder.withIndex(index);
	}

	private void processImageHeader(ImageWalkerAction action) throws IOException, ImageFileFormatException, ImageWalkerException {
		IImageReader imageReader = readerBuilder.buildForImageHeader(imageFileInfo);

		ImageEntryHeader imageEntryHeader = new ImageEntryHeader();
		try {
			imageEntryHeader.read(imageReader);
		} finally {
			imageReader.close();
		}

		action.onImageHeader(imageEntryHeader);
	}

	/**
	 * With ProcessStream the action reads the entry body from the shared reader. Any other choice
	 * parses the body as a container and reports its property count and each property between
	 * onStartContainer and onEndContainer.
	 */
	void processEntry(EntryHeader header, long headerPosition, EntryData data,
			IImageReader imageReader, ImageWalkerAction action) throws IOException, ImageFileFormatException, ImageWalkerException {
		ProcessingType processingType = action.onBeginEntry(header, data.entryCategory, data.entryType, headerPosition);
        if (processingType == ProcessingType.ProcessStream) {
            action.onData(header, imageReader);
        } else {
            BufferedContainer container = BufferedContainer.createForRead(header);
            container.read(imageReader);
    
            action.onStartContainer(container.getNumberOfProperties());

            ActionContainerWalkerListener l = new ActionContainerWalkerListener(action);
            
            ContainerPropertyWalker walker = new ContainerPropertyWalker(container, l);
            walker.walk();
    
            action.onEndContainer();
        }
		action.onEndEntry();
		
	}
	
	/**
	 * Decodes the entry type and category from the raw header. An unknown type or category is a
	 * format error, while an EOFException during the header read is logged and turned into null.
	 */
	EntryData getHeaderData(IImageReader imageReader) throws IOException, ImageFileFormatException {
		EntryData data = new EntryData();		
		
		EntryHeader header = new EntryHeader();
		data.entryHeader = header;
		
		try {
			header.read(imageReader);

			data.entryType = EntryType.fromOrdinal(header.getEntryType());
			
			if (data.entryType == null) {
				throw new ImageFileFormatException("The image file contains an entry with unknown type " + header.getEntryType());
			}
			
			data.entryCategory = Category.fromOrdinal(header.getCategory());
			
			if (data.entryCategory == null) {
				throw new ImageFileFormatException("The image file contains an entry with unknown category " + header.getCategory());
			}
		} catch (EOFException e) {
			logger.warning("Premature end of file found");
			data = null;
		}

		return data;
	}
	
	/**
	 * Passes only onPropertyValue on to the action; the typed property callbacks are ignored.
	 */
	private class ActionContainerWalkerListener implements ContainerWalkerListener {

		private final ImageWalkerAction action;

		public ActionContainerWalkerListener(ImageWalkerAction action) {
			this.action = action;
		}

		@Override
		public void onProperty(String key, boolean boolValue) {
			// do nothing with a property
		}

		@Override
		public void onProperty(String key, long int64Value) {
			// do nothing with a property
		}

		@Override
		public void onProperty(String key, byte byteValue) {
			// do nothing with a property
		}

		@Override
		public void onProperty(String key, int int32Value) {
			// do nothing with a property
		}

		@Override
		public void onProperty(String key, short int16Value) {
			// do nothing with a property
		}

		@Override
		public void onProperty(String key, byte[] binValue) {
			// do nothing with a property
		}

		@Override
		public void onProperty(String key, String stringValue) {
			// do nothing with a property
		}

		@Override
		public void onPropertyValue(String key, PropertyValue value) {
			// An ImageWalkerAction failure is rethrown wrapped in IllegalStateException, so it
			// leaves the walk unchecked rather than as ImageWalkerException.
			try {
				action.onContainerProperty(key, value);
			} catch (ImageWalkerException e) {
                throw new IllegalStateException("Unable to call onContainerProperty()", e);
			}
		}
	}
	
	/**
	 * Result of getHeaderData for one header: the parsed header plus its decoded type and
	 * category.
	 */
	private static class EntryData {
		EntryType entryType;
		EntryHeader entryHeader;
		Category entryCategory;
	}

}
