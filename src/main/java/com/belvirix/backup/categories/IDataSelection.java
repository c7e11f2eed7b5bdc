/*
 * Defines the steps a data-selection screen drives for one operation: build or load the Index,
 * list its categories for display, record user choices back into the index, check the image file
 * and its password, and finally launch the operation. Implementations for manual backup, scheduled
 * backup and restore differ mainly in how the index is obtained and what startOperation does.
 */
package com.belvirix.backup.categories;

import android.app.Activity;
import android.content.Context;

import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.index.Index;
import com.belvirix.categories.DataCategory;
import com.belvirix.diagnostics.OperationComponentException;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;

import java.util.List;

public interface IDataSelection 
{
	List<DataCategory> getCategoryList(Context context, Index index);
	void setSelected(IOperationContext operationContext, DataCategory category);
	void loadIndex(Context context, IOperationContext operationContext, IIndexComplete completeDelegate) throws Exception;
	boolean isFileValid(IOperationContext operationContext) throws ImageFileFormatException;
	boolean isPasswordCorrect(IOperationContext operationContext, String password);
	boolean isPasswordRequired(IOperationContext operationContext) throws ImageFileFormatException;
	/**
	 * Paired with setRevertIndexState: in the scheduled backup implementation the snapshot taken
	 * there is what revert puts back, so setRevertIndexState must run first.
	 */
	void revert(Index index);
	void setRevertIndexState(Index index);
	void startOperation(Activity activity, Context activityContext, IOperationContext operationContext) throws OperationComponentException;
	void filterIndex(IOperationContext operationContext, Index index);
}
