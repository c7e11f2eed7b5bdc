// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.functions;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the Box.net v1 Java SDK: the values of the Upload call, as BoxRequestFactory made them.
 */
public class UploadRequest {
	public final String authToken;
	public final boolean overwrite;
	public final String folderId;
	public final Map<String, File> files;

	public UploadRequest(String authToken, boolean overwrite, String folderId, Map<String, File> files) {
		this.authToken = authToken;
		this.overwrite = overwrite;
		this.folderId = folderId;
		this.files = files;
	}
}
