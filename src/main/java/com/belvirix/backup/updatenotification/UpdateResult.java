package com.belvirix.backup.updatenotification;

/** Result of an update check: whether the server answered, the error when it did not, and the
 * address of the update (null when there is none).
 */
public class UpdateResult {
	public enum Status {
		Failed,
		Success
	}

	private final Status status;
	private final Throwable error;
	private String updateUrl;

	public UpdateResult(Status status, Throwable error) {
		this.status = status;
		this.error = error;
	}

	public boolean isSuccessfull() {
		return status == Status.Success;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateURL(String updateUrl) {
		this.updateUrl = updateUrl;
	}
}
