package com.belvirix.backup.engine;

import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.ImageFileInfo;

/**
 * An operation that builds, loads or saves an Index for an image file. getIndex returns the
 * result once the operation has run.
 */
public interface IIndexOperation extends IOperation {
	void setImageFileInfo(ImageFileInfo imageFileInfo);

	Index getIndex();
}
