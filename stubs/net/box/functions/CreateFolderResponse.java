// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.functions;

import net.box.objects.BoxFolder;

/**
 * Stand-in for the Box.net v1 Java SDK: the status of the CreateFolder call and what it gave.
 */
public class CreateFolderResponse {
	private final String status;
	private final BoxFolder folder;

	public CreateFolderResponse(String status, BoxFolder folder) {
		this.status = status;
		this.folder = folder;
	}

	public String getStatus() {
		return status;
	}

	public BoxFolder getFolder() {
		return folder;
	}
}
