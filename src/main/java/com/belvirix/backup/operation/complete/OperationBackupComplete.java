/*
 * Builds the user-facing text shown when a backup ends. Each string resource is chosen by whether
 * the backup succeeded, and the title also depends on whether it was remote. Details text is
 * filled only on failure, by mapping the result code to an error message.
 */
package com.belvirix.backup.operation.complete;

import android.content.Context;

import com.belvirix.backup.R;
import com.belvirix.operationcontext.IOperationContext;

public class OperationBackupComplete implements IOperationComplete {
	private Context context;
	private boolean success = true;
    private boolean remote;
	
	public OperationBackupComplete(Context context, boolean success, boolean remote) {
		this.context = context;
		this.success = success;
        this.remote = remote;
	}
	
	@Override
	public String getTitle() {
        // A successful remote backup gets the uploading notification title and a successful local
        // one gets the completion title. Any failure gets the failure title whatever the remote
        // flag is.
        return this.success ? this.remote ? context.getString(R.string.upload_notification_backup_uploading) : context.getString(R.string.operation_complete_backup_title) : context.getString(R.string.operation_complete_backup_title_fail);
	}

	@Override
	public String getSubtitle() {
		return success ? context.getString(R.string.operation_complete_backup_subtitle_success) : context.getString(R.string.operation_complete_backup_subtitle_fail);
	}

	@Override
	public String getDetailsHeading() {
		return success ? context.getString(R.string.operation_complete_backup_details_heading_success) : context.getString(R.string.operation_complete_backup_details_heading_fail);
	}

	@Override
	public String getDetails(IOperationContext operationContext, int resultCode) {
		// Stays empty on success and for any failure code other than -5, -6, -2 or -3; the
		// operation context is never read here.
		String details = "";
		
		if(!success) {
			// Map backup result codes to user-facing error messages
			switch(resultCode) {
				case -5:
					details = context.getString(R.string.error_backup_file_over_2gb);
					break;
				case -6:
					details = context.getString(R.string.error_storage_card_could_not_be_accessed);
					break;
				case -2:
					details = context.getString(R.string.error_storage_card_not_enough_disk_space);
					break;
				case -3:
					details = context.getString(R.string.error_network_unavailable);
					break;
			}
		}
		
		return details;
	}
}
