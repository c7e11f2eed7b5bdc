/*
 * Lifecycle of one post-reboot action: prepare, runAction, then cleanup.
 */
package com.belvirix.backup.engine.reboot;

public interface PostRebootAction {
	void prepare();
	void runAction() throws Exception;
	void cleanup();
	boolean hasFailed();
	void flagFailed();
}
