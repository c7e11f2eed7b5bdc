package com.belvirix.backup.engine;

import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.ImageFileInfo;

/**
 * Restores the categories selected in the index from the image file read through the reader
 * builder.
 */
public interface IRestoreOperation extends IOperation {
	void setImageFileInfo(ImageFileInfo imageFileInfo);

	void setIndex(Index index);

	void setImageReaderBuilder(IImageReaderBuilder builder);
}
