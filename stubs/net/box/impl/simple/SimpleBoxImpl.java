// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.impl.simple;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.box.BoxExternalAPI;
import net.box.BoxProgressListener;
import net.box.functions.AddToTagRequest;
import net.box.functions.AddToTagResponse;
import net.box.functions.AuthUserRequest;
import net.box.functions.AuthUserResponse;
import net.box.functions.CreateFolderRequest;
import net.box.functions.CreateFolderResponse;
import net.box.functions.DeleteRequest;
import net.box.functions.DeleteResponse;
import net.box.functions.ExportTagsRequest;
import net.box.functions.ExportTagsResponse;
import net.box.functions.GetAccountInfoRequest;
import net.box.functions.GetAccountInfoResponse;
import net.box.functions.GetAccountTreeRequest;
import net.box.functions.GetAccountTreeResponse;
import net.box.functions.RegisterNewUserRequest;
import net.box.functions.RegisterNewUserResponse;
import net.box.functions.UploadRequest;
import net.box.functions.UploadResponse;
import net.box.impl.simple.core.BoxHTTPManager;
import net.box.objects.BoxFile;
import net.box.objects.BoxFolder;
import net.box.objects.BoxUser;
import net.box.objects.UploadResult;
import net.box.tree.DefaultMutableTreeNode;

/**
 * Stand-in for the Box.net v1 Java SDK's client: does each call on the account that
 * BoxHTTPManager keeps in a local folder. Sign-in accepts the login it is given; every other
 * call needs a token from it ("not_logged_in" otherwise).
 */
public class SimpleBoxImpl implements BoxExternalAPI {
	private final BoxHTTPManager store = BoxHTTPManager.getBoxHTTPManager();

	public UploadResponse upload(UploadRequest request) throws IOException {
		return upload(request, null, null);
	}

	/**
	 * Copies each file into the folder under its given name; a name already there fails unless
	 * overwrite is set. The listener hears the bytes copied of all the files together.
	 */
	public UploadResponse upload(UploadRequest request, BoxProgressListener listener, Object extra) throws IOException {
		List<UploadResult> results = new ArrayList<UploadResult>();
		if (!store.isSignedIn(request.authToken)) {
			return new UploadResponse("not_logged_in", results);
		}
		File folder = store.node(request.folderId);
		if (folder == null || !folder.isDirectory()) {
			return new UploadResponse("e_folder_id", results);
		}
		long total = 0;
		for (File file : request.files.values()) {
			total += file.length();
		}
		long done = 0;
		String status = "upload_ok";
		byte[] buffer = new byte[32768];
		for (Map.Entry<String, File> entry : request.files.entrySet()) {
			File target = new File(folder, entry.getKey());
			if (target.exists() && !request.overwrite) {
				results.add(new UploadResult(null, "file_exists"));
				status = "upload_some_files_failed";
				continue;
			}
			InputStream in = new FileInputStream(entry.getValue());
			OutputStream out = new FileOutputStream(target);
			try {
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					if (listener != null) {
						listener.onProgress(done, total);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			results.add(new UploadResult((BoxFile) store.item(target), null));
		}
		return new UploadResponse(status, results);
	}

	public AddToTagResponse addToTag(AddToTagRequest request) throws IOException {
		if (!store.isSignedIn(request.authToken)) {
			return new AddToTagResponse("not_logged_in");
		}
		if (store.node(request.targetId) == null) {
			return new AddToTagResponse("addtotag_error");
		}
		store.addTags(request.targetId, request.tags);
		return new AddToTagResponse("addtotag_ok");
	}

	/**
	 * A local folder has no upload limit; its space is what the files use plus what the disk has
	 * free.
	 */
	public GetAccountInfoResponse getAccountInfo(GetAccountInfoRequest request) throws IOException {
		if (!store.isSignedIn(request.authToken)) {
			return new GetAccountInfoResponse("not_logged_in", null);
		}
		long used = store.spaceUsed();
		return new GetAccountInfoResponse("get_account_info_ok", new BoxUser(Long.MAX_VALUE, used + store.spaceFree(), used));
	}

	/**
	 * Lists the folder's own files and folders, by name.
	 */
	public GetAccountTreeResponse getAccountTree(GetAccountTreeRequest request) throws IOException {
		if (!store.isSignedIn(request.authToken)) {
			return new GetAccountTreeResponse("not_logged_in", null);
		}
		File folder = store.node(request.folderId);
		if (folder == null || !folder.isDirectory()) {
			return new GetAccountTreeResponse("e_folder_id", null);
		}
		DefaultMutableTreeNode tree = new DefaultMutableTreeNode(store.item(folder));
		File[] children = folder.listFiles();
		Arrays.sort(children);
		for (File child : children) {
			tree.add(new DefaultMutableTreeNode(store.item(child)));
		}
		return new GetAccountTreeResponse("listing_ok", tree);
	}

	public CreateFolderResponse createFolder(CreateFolderRequest request) throws IOException {
		if (!store.isSignedIn(request.authToken)) {
			return new CreateFolderResponse("not_logged_in", null);
		}
		File parent = store.node(request.parentFolderId);
		if (parent == null || !parent.isDirectory()) {
			return new CreateFolderResponse("e_folder_id", null);
		}
		File folder = new File(parent, request.folderName);
		folder.mkdir();
		if (!folder.isDirectory()) {
			return new CreateFolderResponse("e_create_folder", null);
		}
		return new CreateFolderResponse("create_ok", (BoxFolder) store.item(folder));
	}

	public ExportTagsResponse exportTags(ExportTagsRequest request) throws IOException {
		if (!store.isSignedIn(request.authToken)) {
			return new ExportTagsResponse("not_logged_in", null);
		}
		return new ExportTagsResponse("export_tags_ok", store.tags());
	}

	public RegisterNewUserResponse registerNewUser(RegisterNewUserRequest request) throws IOException {
		if (request.email == null || request.email.indexOf('@') < 1) {
			return new RegisterNewUserResponse("email_invalid");
		}
		return new RegisterNewUserResponse(store.register(request.email) ? "successful_register" : "email_already_registered");
	}

	/**
	 * The password is ignored in this stub and the status is always "logged", unlike the Box
	 * service, which refuses a sign-in whose login or password is wrong.
	 */
	public AuthUserResponse authUser(AuthUserRequest request) throws IOException {
		return new AuthUserResponse("logged", store.signIn(request.login));
	}

	/**
	 * Deletes a file, or an empty folder.
	 */
	public DeleteResponse delete(DeleteRequest request) throws IOException {
		if (!store.isSignedIn(request.authToken)) {
			return new DeleteResponse("not_logged_in");
		}
		File node = store.node(request.targetId);
		if (node == null || "0".equals(request.targetId) || !node.delete()) {
			return new DeleteResponse("e_delete_node");
		}
		store.forget(request.targetId);
		return new DeleteResponse("s_delete_node");
	}
}
