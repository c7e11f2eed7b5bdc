/*
 * Declares one creation method per engine operation. Each takes the image file info first, plus
 * the index, the index to merge, or the image reader or writer builder that operation needs. The
 * four index variants share the IIndexOperation return type, while backup and restore return their
 * own interfaces.
 */
package com.belvirix.backup.engine;

import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.ImageFileInfo;

public interface IEngineOperationFactory {
	IIndexOperation createIndexOperationForBuild(ImageFileInfo imageFileInfo);

	IIndexOperation createIndexOperationForLoad(ImageFileInfo imageFileInfo, IImageReaderBuilder builder);

	IIndexOperation createIndexOperationForBuildAndLoad(ImageFileInfo imageFileInfo, IImageReaderBuilder builder);

    IIndexOperation createIndexOperationForBuildAndMerge(ImageFileInfo imageFileInfo, Index indexToMerge);

	IBackupOperation createBackupOperation(ImageFileInfo imageFileInfo, Index index, IImageWriterBuilder builder);

	IRestoreOperation createRestoreOperation(ImageFileInfo imageFileInfo, Index index, IImageReaderBuilder builder);
}
