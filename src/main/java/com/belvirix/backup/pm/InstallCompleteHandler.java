/*
 * Callback receiving each finished install's ApkInfo with its result code set.
 */
package com.belvirix.backup.pm;

public interface InstallCompleteHandler {
	void onInstallComplete(ApkInfo info);
}
