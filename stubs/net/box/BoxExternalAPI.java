// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box;

import java.io.IOException;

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
import net.box.objects.BoxException;

/**
 * Stand-in for the Box.net v1 Java SDK: the Box calls the app makes. Each answers with a status
 * string, as Box does ("upload_ok", "listing_ok", "not_logged_in", ...).
 */
public interface BoxExternalAPI {

	UploadResponse upload(UploadRequest request) throws IOException, BoxException;

	UploadResponse upload(UploadRequest request, BoxProgressListener listener, Object extra) throws IOException, BoxException;

	AddToTagResponse addToTag(AddToTagRequest request) throws IOException, BoxException;

	GetAccountInfoResponse getAccountInfo(GetAccountInfoRequest request) throws IOException, BoxException;

	GetAccountTreeResponse getAccountTree(GetAccountTreeRequest request) throws IOException, BoxException;

	CreateFolderResponse createFolder(CreateFolderRequest request) throws IOException, BoxException;

	ExportTagsResponse exportTags(ExportTagsRequest request) throws IOException, BoxException;

	RegisterNewUserResponse registerNewUser(RegisterNewUserRequest request) throws IOException, BoxException;

	AuthUserResponse authUser(AuthUserRequest request) throws IOException, BoxException;

	DeleteResponse delete(DeleteRequest request) throws IOException, BoxException;
}
