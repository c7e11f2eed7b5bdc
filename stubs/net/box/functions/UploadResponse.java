// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.functions;

import java.util.List;

/**
 * Stand-in for the Box.net v1 Java SDK: the status of the Upload call and what it gave.
 */
public class UploadResponse {
	private final String status;
	private final List uploadResultList;

	public UploadResponse(String status, List uploadResultList) {
		this.status = status;
		this.uploadResultList = uploadResultList;
	}

	public String getStatus() {
		return status;
	}

	public List getUploadResultList() {
		return uploadResultList;
	}
}
