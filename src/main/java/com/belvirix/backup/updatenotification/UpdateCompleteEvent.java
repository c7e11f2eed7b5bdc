package com.belvirix.backup.updatenotification;

/** Handler called on the UI thread with the result of an update check.
 */
public interface UpdateCompleteEvent {
	void handle(UpdateResult result);
}
