/*
 * Drives category selection for configuring a scheduled backup. loadIndex merges the selection
 * stored by the schedule manager into a freshly built index, so the screen opens with the saved
 * choices, and setSelected records toggles in the current index. setRevertIndexState keeps the
 * index's selection map and revert writes it back, which lets edits be undone. startOperation
 * rejects an empty selection, saves the selection to the schedule manager, shows a confirmation
 * toast and returns to the SpriteBackup screen.
 */
package com.belvirix.backup.categories;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.inject.Inject;
import com.belvirix.backup.R;
import com.belvirix.backup.imagefile.ImageFileFormatException;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.backup.layout.SpriteBackup;
import com.belvirix.backup.scheduling.IScheduleManager;
import com.belvirix.categories.BackupCategoryHelper;
import com.belvirix.categories.DataCategory;
import com.belvirix.diagnostics.OperationComponentException;
import com.belvirix.operationcontext.IIndexComplete;
import com.belvirix.operationcontext.IOperationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScheduledBackupDataSelection implements IDataSelection
{
	/**
	 * Injected source and store of the saved scheduled selection, used both when loading the index
	 * and when saving.
	 */
	private final IScheduleManager scheduleManager;

	/**
	 * Snapshot of the selection taken by setRevertIndexState; it stays null until that method
	 * runs, and revert passes whatever is held here.
	 */
	private Map<Category, Boolean> currentSelection;
	
	@Inject
	public ScheduledBackupDataSelection(IScheduleManager scheduleManager)
	{
		this.scheduleManager = scheduleManager;
	}

	@Override
	public List<DataCategory> getCategoryList(Context context, Index index) 
	{
		List<DataCategory> data = new ArrayList<DataCategory>();
		BackupCategoryHelper backupCategories = new BackupCategoryHelper(context);
		Category[] categories = backupCategories.getAvailableCategories(index);
		
		for(Category category : categories)
		{
			DataCategory item = new DataCategory();
			
			item.setCategory(category);
			item.setSelected(index.isCategorySelected(category));
			item.setTitle(backupCategories.getLocalCategoryTitle(category));
			item.setSubtitle(backupCategories.getLocalCategorySubtitle(category));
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
	public void loadIndex(Context context,IOperationContext operationContext, IIndexComplete completeDelegate) throws Exception 
	{
		// The saved schedule selections come back as an Index and are handed with the delegate to
		// buildAndMergeIndex, which merges them into the built index.
		Index scheduledSeletions = scheduleManager.getScheduleSelections();
		
    	operationContext.buildAndMergeIndex(completeDelegate, scheduledSeletions);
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
		return false;
	}

	@Override
	public void setRevertIndexState(Index index) 
	{
		// Holds the map exactly as getSelection returns it; revert restores this same map object.
		currentSelection = index.getSelection();
	}

	@Override
	public void revert(Index index) 
	{
		// Must follow setRevertIndexState, otherwise currentSelection is still null and null is
		// handed to setSelection.
		index.setSelection(currentSelection);
	}

	@Override
	public void startOperation(Activity activity, Context context, IOperationContext operationContext) throws OperationComponentException 
	{
		BackupCategoryHelper backupCategories = new BackupCategoryHelper(context);
		
		// Same empty-selection rule as the manual backup, thrown before anything is saved so an
		// empty schedule is never stored.
		if(!backupCategories.anyCategorySelected(operationContext.getCurrentIndex()))
		{
			throw new OperationComponentException(context.getString(R.string.data_selection_error_backup_no_data_selected));
		}
		
		// Saves the current index first, then confirms with a toast, then navigates; nothing here
		// shows progress, and the launch goes to SpriteBackup with NEW_TASK and CLEAR_TOP.
		scheduleManager.saveScheduleSelections(operationContext.getCurrentIndex());
		
		Toast.makeText(context, context.getString(R.string.schedule_set), Toast.LENGTH_LONG).show();
		
		activity.startActivity(
			new Intent(context, SpriteBackup.class).addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP
			)
		);
	}

	@Override
	public void filterIndex(IOperationContext operationContext, Index index) {
	}
}
