/*
 * Drives category selection for restoring from an existing backup image. loadIndex asks the
 * operation context to load the index, getCategoryList lists the categories that index offers with
 * per-category support and selection, and setSelected writes choices back to the current index.
 * The password requirement follows the current image file's encryption flag, and startOperation
 * opens the progress screen without checking the selection.
 */
package com.belvirix.backup.categories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.layout.ProgressActivity;
import com.belvirix.categories.DataCategory;
import com.belvirix.categories.RestoreCategoryHelper;
import com.belvirix.diagnostics.OperationComponentException;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;

import java.util.ArrayList;
import java.util.List;

public class RestoreDataSelection implements IDataSelection
{
	/**
	 * Overwritten on each getCategoryList call with the helper's available categories and not read
	 * anywhere else here.
	 */
	private Category existingCategories[];
	
	@Override
	public List<DataCategory> getCategoryList(Context context, Index index)
	{
		List<DataCategory> data = new ArrayList<DataCategory>();

		RestoreCategoryHelper restoreCategories = new RestoreCategoryHelper(context);			
		
		existingCategories = restoreCategories.getAvailableCategories(index);
		
		for(Category category : existingCategories)
		{
			DataCategory item = new DataCategory();

			item.setCategory(category);
			item.setTitle(restoreCategories.getLocalCategoryTitle(category));
			item.setSubtitle(restoreCategories.getLocalCategorySubtitle(category));
			// Unlike the backup selections, support is taken from the index per category rather
			// than set to true, so a listed category can be shown as unsupported.
			item.setSupported(index.isCategorySupported(category));
			item.setSelected(index.isCategorySelected(category));
				
			data.add(item);
		}
		
		return data;
	}
	
	@Override
	public void setSelected(IOperationContext operationContext, DataCategory category)
	{
		operationContext.getCurrentIndex().setCategorySelected(category.getCategory(),category.isSelected());
	}

	@Override
	public void loadIndex(Context context,IOperationContext operationContext,IIndexComplete completeDelegate) throws Exception
	{
		// Loads the existing index via the operation context instead of building one from the
		// device as the backup selections do.
		operationContext.loadIndex(completeDelegate);
	}

	@Override
	public boolean isFileValid(IOperationContext operationContext) throws ImageFileFormatException 
	{
		return true;
	}
	
	@Override
	public boolean isPasswordCorrect(IOperationContext operationContext, String password)
	{
		return true;
	}

	@Override
	public boolean isPasswordRequired(IOperationContext operationContext) throws ImageFileFormatException 
	{
		// Asks whether the current image file is password encrypted, so getCurrentImageFileInfo
		// must already be set before this is called.
		return operationContext.getCurrentImageFileInfo().isEncryptedWithPassword();
	}
	
	@Override
	public void setRevertIndexState(Index index) 
	{
	}
	
	@Override
	public void revert(Index index)
	{
	}
	
	@Override
	public void startOperation(Activity activity, Context context, IOperationContext operationContext) throws OperationComponentException 
	{
		// No empty-selection check is made here, so a restore can start with nothing selected;
		// flags match the manual backup launch.
		activity.startActivity(new Intent(context, ProgressActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	@Override
	public void filterIndex(IOperationContext operationContext, Index index) {
	}
}
