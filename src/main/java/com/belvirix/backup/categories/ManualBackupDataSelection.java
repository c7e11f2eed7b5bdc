/*
 * Drives the category selection for a backup started by hand. loadIndex builds a fresh index
 * through the operation context, getCategoryList turns the available categories into display rows
 * with their current selection, and setSelected writes each toggle back into the current index.
 * startOperation refuses an empty selection and otherwise opens the progress screen. File validity
 * and password checks always pass and revert does nothing.
 */
package com.belvirix.backup.categories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belvirix.backup.R;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.layout.ProgressActivity;
import com.belvirix.categories.BackupCategoryHelper;
import com.belvirix.categories.DataCategory;
import com.belvirix.diagnostics.OperationComponentException;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;

import java.util.ArrayList;
import java.util.List;

public class ManualBackupDataSelection implements IDataSelection
{	
	@Override
	public List<DataCategory> getCategoryList(Context context, Index index)
	{
		List<DataCategory> data = new ArrayList<DataCategory>();
		BackupCategoryHelper backupCategories = new BackupCategoryHelper(context);
		
		// The helper decides which categories are offered; the loop keeps that order, so the
		// returned list matches the helper's array one to one.
		Category[] categories = backupCategories.getAvailableCategories(index);
		
		for(Category category : categories)
		{
			DataCategory item = new DataCategory();
			
			item.setCategory(category);
			item.setSelected(index.isCategorySelected(category));
			item.setTitle(backupCategories.getLocalCategoryTitle(category));
			item.setSubtitle(backupCategories.getLocalCategorySubtitle(category));
			// Every backup row is marked supported; a row is only greyed out when the index
			// reports the category disabled, and the flag is never set to false explicitly.
			item.setSupported(true);
			
			if (index.isCategoryDisabled(category))
			{
				item.setDisabled(true);
			}
			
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
		// Builds the index from the device rather than from a file; completeDelegate is passed
		// through to be notified when building finishes.
		operationContext.buildIndex(completeDelegate);
	}
	
	@Override
	public boolean isFileValid(IOperationContext operationContext) throws ImageFileFormatException 
	{
		// No existing image file is read for a manual backup, so validation always succeeds and no
		// password is asked for or checked.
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
		return false;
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
		BackupCategoryHelper backupCategories = new BackupCategoryHelper(context);
		
		// The empty-selection check runs before any activity starts; it throws with a localized
		// message, leaving the selection screen in place.
		if(!backupCategories.anyCategorySelected(operationContext.getCurrentIndex()))
		{
			throw new OperationComponentException(context.getString(R.string.data_selection_error_backup_no_data_selected));
		}
		
		// NEW_TASK permits the launch from a non-activity context and CLEAR_TOP returns to an
		// existing ProgressActivity in the stack instead of stacking another.
		activity.startActivity(
			new Intent(context, ProgressActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP)
		);
	}

	@Override
	public void filterIndex(IOperationContext operationContext, Index index) {
	}
}
