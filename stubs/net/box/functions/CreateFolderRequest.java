// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.functions;

/**
 * Stand-in for the Box.net v1 Java SDK: the values of the CreateFolder call, as BoxRequestFactory made them.
 */
public class CreateFolderRequest {
	public final String apiKey;
	public final String authToken;
	public final String parentFolderId;
	public final String folderName;
	public final boolean share;

	public CreateFolderRequest(String apiKey, String authToken, String parentFolderId, String folderName, boolean share) {
		this.apiKey = apiKey;
		this.authToken = authToken;
		this.parentFolderId = parentFolderId;
		this.folderName = folderName;
		this.share = share;
	}
}
