/*
 * Creates each engine operation on request. Every create method takes an operation object from its
 * injected Guice provider, hands it the image file info and whatever index or builder that kind of
 * operation needs, and returns it ready to pass to an OperationRunner. The image file info always
 * has to be set here, because OperationBase.runOperation refuses to start while it is null.
 */
package com.belvirix.backup.engine;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.location.ImageFileInfo;

public class EngineOperationFactory implements IEngineOperationFactory {
    /**
     * There is one provider per operation kind. The factory keeps only these providers, not the
     * operations it hands out, so whether get() returns a shared or a new instance depends on the
     * Guice bindings.
     */
    private final Provider<IIndexBuildOperation> indexBuildOperationProvider;
	private final Provider<IIndexLoadOperation> indexLoadOperationProvider;
	private final Provider<IIndexBuildAndLoadOperation> indexBuildAndLoadOperationProvider;
	private final Provider<IIndexBuildAndMergeOperation> buildMergeOperationProvider;
	private final Provider<IBackupOperation> backupOperationProvider;
	private final Provider<IRestoreOperation> restoreOperationProvider;
	
	@Inject
	public EngineOperationFactory(
			Provider<IIndexBuildOperation> indexBuildOperationProvider,
			Provider<IIndexLoadOperation> indexLoadOperationProvider,
			Provider<IIndexBuildAndLoadOperation> indexBuildAndLoadOperationProvider,
			Provider<IIndexBuildAndMergeOperation> buildMergeOperationProvider,
			Provider<IBackupOperation> backupOperationProvider,
			Provider<IRestoreOperation> restoreOperationProvider) {
		this.indexBuildOperationProvider = indexBuildOperationProvider;
		this.indexLoadOperationProvider = indexLoadOperationProvider;
		this.indexBuildAndLoadOperationProvider = indexBuildAndLoadOperationProvider;
		this.buildMergeOperationProvider = buildMergeOperationProvider;
		this.backupOperationProvider = backupOperationProvider;
		this.restoreOperationProvider = restoreOperationProvider;
	}
	
	/**
	 * Build needs only the image file info, since it builds its index from the backup providers
	 * rather than from an image.
	 */
	@Override
	public IIndexOperation createIndexOperationForBuild(ImageFileInfo imageFileInfo) {
		IIndexBuildOperation indexBuildOperation = indexBuildOperationProvider.get();
        indexBuildOperation.setImageFileInfo(imageFileInfo);
		return indexBuildOperation;
	}

	/**
	 * Load reads the index out of the image, so it also needs the reader builder that loadIndex
	 * opens the image with.
	 */
	@Override
	public IIndexOperation createIndexOperationForLoad(ImageFileInfo imageFileInfo, IImageReaderBuilder builder) {
		IIndexLoadOperation indexLoadOperation = indexLoadOperationProvider.get();
        indexLoadOperation.setImageFileInfo(imageFileInfo);
        indexLoadOperation.setImageReaderBuilder(builder);
		return indexLoadOperation;
	}

	/**
	 * Build-and-load also needs a reader builder: it builds a fresh index, then loads the image's
	 * index to copy category selections onto it.
	 */
	@Override
	public IIndexOperation createIndexOperationForBuildAndLoad(ImageFileInfo imageFileInfo, IImageReaderBuilder builder) {
		IIndexBuildAndLoadOperation indexBuildAndLoadOperation = indexBuildAndLoadOperationProvider.get();
        indexBuildAndLoadOperation.setImageFileInfo(imageFileInfo);
        indexBuildAndLoadOperation.setImageReaderBuilder(builder);
		return indexBuildAndLoadOperation;
	}

    /**
     * indexToMerge may be null; the operation then skips the merge and keeps the built index's own
     * selections.
     */
    @Override
    public IIndexOperation createIndexOperationForBuildAndMerge(ImageFileInfo imageFileInfo, Index indexToMerge) {
        IIndexBuildAndMergeOperation indexBuildAndMergeOperation = buildMergeOperationProvider.get();
        indexBuildAndMergeOperation.setImageFileInfo(imageFileInfo);
        indexBuildAndMergeOperation.setIndexToMerge(indexToMerge);
        return indexBuildAndMergeOperation;
    }

	/**
	 * Backup gets the index to write plus a writer builder, and restore below mirrors this with a
	 * reader builder.
	 */
	@Override
	public IBackupOperation createBackupOperation(ImageFileInfo imageFileInfo,
			Index index, IImageWriterBuilder builder) {
		IBackupOperation backupOperation = backupOperationProvider.get();
        backupOperation.setImageFileInfo(imageFileInfo);
        backupOperation.setIndex(index);
        backupOperation.setImageWriterBuilder(builder);
		return backupOperation;
	}

	@Override
	public IRestoreOperation createRestoreOperation(ImageFileInfo imageFileInfo,
			Index index, IImageReaderBuilder builder) {
		IRestoreOperation restoreOperation = restoreOperationProvider.get();
        restoreOperation.setImageFileInfo(imageFileInfo);
        restoreOperation.setIndex(index);
        restoreOperation.setImageReaderBuilder(builder);
		return restoreOperation;
	}

}
