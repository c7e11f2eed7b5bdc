// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.factories;

import java.io.File;
import java.util.Map;

import net.box.functions.AddToTagRequest;
import net.box.functions.AuthUserRequest;
import net.box.functions.CreateFolderRequest;
import net.box.functions.DeleteRequest;
import net.box.functions.ExportTagsRequest;
import net.box.functions.GetAccountInfoRequest;
import net.box.functions.GetAccountTreeRequest;
import net.box.functions.RegisterNewUserRequest;
import net.box.functions.UploadRequest;

/**
 * Stand-in for the Box.net v1 Java SDK: builds the request of each Box call from its values.
 */
public class BoxRequestFactory {

	public static UploadRequest createUploadRequest(String authToken, boolean overwrite, String folderId, Map<String, File> files) {
		return new UploadRequest(authToken, overwrite, folderId, files);
	}

	public static AddToTagRequest createAddToTagRequest(String apiKey, String authToken, String[] tags, String target, String targetId) {
		return new AddToTagRequest(apiKey, authToken, tags, target, targetId);
	}

	public static GetAccountInfoRequest createAccountInfoRequest(String apiKey, String authToken) {
		return new GetAccountInfoRequest(apiKey, authToken);
	}

	public static GetAccountTreeRequest createGetAccountTreeRequest(String apiKey, String authToken, String folderId, String[] params) {
		return new GetAccountTreeRequest(apiKey, authToken, folderId, params);
	}

	public static CreateFolderRequest createCreateFolderRequest(String apiKey, String authToken, String parentFolderId, String folderName, boolean share) {
		return new CreateFolderRequest(apiKey, authToken, parentFolderId, folderName, share);
	}

	public static ExportTagsRequest createExportTagsRequest(String apiKey, String authToken) {
		return new ExportTagsRequest(apiKey, authToken);
	}

	public static RegisterNewUserRequest createRegisterNewUserRequest(String apiKey, String email, String password) {
		return new RegisterNewUserRequest(apiKey, email, password);
	}

	public static AuthUserRequest createAuthUserRequest(String apiKey, String login, String password) {
		return new AuthUserRequest(apiKey, login, password);
	}

	public static DeleteRequest createDeleteRequest(String apiKey, String authToken, String target, String targetId) {
		return new DeleteRequest(apiKey, authToken, target, targetId);
	}
}
