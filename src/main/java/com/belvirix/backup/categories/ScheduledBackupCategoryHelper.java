/*
 * Works with a selection of backup categories kept in a standalone scheduled index file.
 * getCategories checks whether that file exists. If it does, the context is reset and the index is
 * loaded from the file; otherwise a fresh index is built. saveSelection writes an Index to the
 * same file through an index save operation that runs on an OperationAsyncTask. Both methods get
 * the path manager from GuiceContainer, so the container must be initialised first.
 */
package com.belvirix.backup.categories;

import com.belvirix.backup.app.GuiceContainer;
import com.belvirix.backup.engine.IIndexSaveOperation;
import com.belvirix.backup.engine.IOperation;
import com.belvirix.backup.engine.IndexStandaloneFileImageReaderBuilder;
import com.belvirix.backup.engine.IndexStandaloneFileImageWriterBuilder;
import com.belvirix.backup.engine.OperationAsyncTask;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.io.IBackupPathManager;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;

import java.io.File;
import java.util.logging.Logger;

public class ScheduledBackupCategoryHelper implements IBackupCatgeoryHelper {
    private static Logger logger = Logger.getLogger(ScheduledBackupCategoryHelper.class.getName());
    
	@Override
	public void getCategories(IOperationContext context, IIndexComplete indexCompleteEvent) throws Exception {
        IBackupPathManager pathManager = GuiceContainer.getInjector().getInstance(IBackupPathManager.class);
        // The path is the scheduled index directory plus "scheduleIndex.sbi". saveSelection builds
        // the same path, so the two must be changed together.
        File scheduleIndex = new File(pathManager.getScheduledIndexDirectory() + File.separator + "scheduleIndex.sbi");
        
        if (scheduleIndex.exists()) {
        	logger.finest("LoadAndBuild index selection");
        	
        	// Only the load branch resets the context before the saved selection is loaded into
        	// it. The build branch calls buildIndex directly.
        	context.reset();
        	context.loadAndBuildIndex(indexCompleteEvent, 
        			new IndexStandaloneFileImageReaderBuilder(scheduleIndex.getCanonicalPath()));
        } else {
        	logger.finest("Building index");
        	context.buildIndex(indexCompleteEvent);
        }
	}

	@Override
	public void saveSelection(Index index) throws IllegalStateException {
		logger.finest("Saving index selection");

        IIndexSaveOperation indexSaveOperation = GuiceContainer.getInjector().getInstance(IIndexSaveOperation.class);
        IBackupPathManager pathManager = GuiceContainer.getInjector().getInstance(IBackupPathManager.class);
        
        IndexStandaloneFileImageWriterBuilder builder = new IndexStandaloneFileImageWriterBuilder(pathManager.getScheduledIndexDirectory() + File.separator + "scheduleIndex.sbi");
        indexSaveOperation.setImageWriterBuilder(builder);
        indexSaveOperation.setIndex(index);
        
        OperationAsyncTask saveTask = new OperationAsyncTask();
        // No post-execute callback is set, so nothing is told when the save finishes.
        // saveSelection returns as soon as the task is started.
        saveTask.setOnPostExecute(null);
        
        saveTask.execute(new IOperation[]{indexSaveOperation});
	}
}
