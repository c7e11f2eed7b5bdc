package com.belvirix.backup.engine;

import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.ImageFileInfo;

/**
 * Writes the categories selected in the index to the image file through the writer builder.
 */
public interface IBackupOperation extends IOperation {
	void setImageFileInfo(ImageFileInfo imageFileInfo);

	void setIndex(Index index);

	void setImageWriterBuilder(IImageWriterBuilder builder);
}
