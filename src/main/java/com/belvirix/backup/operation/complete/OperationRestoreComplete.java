/*
 * Builds the user-facing text shown when a restore ends, choosing each string resource by the
 * success flag. On success the details depend on what the restored index holds; on failure they
 * come from the result code.
 */
package com.belvirix.backup.operation.complete;

import android.content.Context;

import com.belvirix.backup.R;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.index.Index;
import com.belvirix.operationcontext.IOperationContext;

public class OperationRestoreComplete implements IOperationComplete {
	private Context context;
	private boolean success = true;
	
	public OperationRestoreComplete(Context context, boolean success) {
		this.context = context;
		this.success = success;
	}

	@Override
	public String getTitle() {
		return success ? context.getString(R.string.operation_complete_restore_title) : context.getString(R.string.operation_complete_restore_title_fail);
	}

	@Override
	public String getSubtitle() {
		return success ? context.getString(R.string.operation_complete_restore_subtitle_success) : context.getString(R.string.operation_complete_restore_subtitle_fail);
	}

	@Override
	public String getDetailsHeading() {
		return success ? context.getString(R.string.operation_complete_restore_details_heading_success) : context.getString(R.string.operation_complete_restore_details_heading_fail);
	}

	@Override
	public String getDetails(IOperationContext operationContext, int resultCode) {
		String details = "";
		
		if(success) {
			Index currentIndex = operationContext.getCurrentIndex();
			
			// Only a successful restore whose index holds a selected system settings category gets
			// the reboot notice. containsCategory is checked first so that getIndexItem is only
			// asked for a category that is present.
			if(currentIndex.containsCategory(Category.SystemSettings) && currentIndex.getIndexItem(Category.SystemSettings).isSelected()) {
				details = context.getString(R.string.operation_complete_restore_details_heading_success_reboot);
			}
		}
		else {
			// Map restore result codes to user-facing error messages
			switch(resultCode) {
				// Only codes -6 and -3 have messages here. Any other failure code, including the
				// -5 and -2 that backups map, leaves details empty.
				case -6:
					details = context.getString(R.string.error_storage_card_could_not_be_accessed);
					break;
				case -3:
					details = context.getString(R.string.error_network_unavailable);
					break;
			}
		}
		
		return details;
	}

}
