/*
 * Wraps a Google Drive client for searching, folder lookup and file creation. The constructor
 * builds the client once from the injected transport, JSON factory and credential, and lets a
 * DriveBuilder adjust the Drive.Builder first. The other methods all go through that one client.
 * findFiles gathers every result page. getOrCreateFolder uses findFiles to look for a folder by
 * title and optional parent, and falls back to createFile, which delegates to
 * createFileWithContent with no content.
 */
package com.belvirix.googledrive;

import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class DriveService {
	private Drive drive;

	public static final String AUTH_TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/drive";
	public static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
	
	@Inject
	public DriveService(HttpTransport httpTransport, JsonFactory jsonFactory, CredentialProvider credentialProvider, DriveBuilder driveBuilder) {
		Drive.Builder builder = new Drive.Builder(httpTransport, jsonFactory, credentialProvider.get());
		
		// The customization has to run before builder.build(), because settings applied later
		// would not reach the client that is built.
		driveBuilder.build(builder);
		
		this.drive = builder.build();
	}
	
	public List<File> findFiles(String queryString) throws IOException {
		return findFiles(queryString, null);
	}
	
	public List<File> findFiles(String queryString, String fields) throws IOException {
		List<File> result = new ArrayList<File>();
		Drive.Files.List request = null;

		try {
			request = drive.files().list();
			request.setQ(queryString);
			
			if(fields != null) {
				request.setFields(fields);
			}

			if(fields != null) {
				request.setFields(fields);
			}

			// Pages are requested until the next page token is null or empty. A query whose
			// results span three pages therefore runs three requests and returns the items from
			// all three.
			do {
				FileList files = request.execute();				
				result.addAll(files.getItems());
				request.setPageToken(files.getNextPageToken());
			} while (request.getPageToken() != null && request.getPageToken().length() > 0);
		} catch (IOException e) {
			if(request != null) {
				request.setPageToken(null);
			}
			
			throw e;
		}

		return result;
	}
	
	public File getOrCreateFolder(String title, String parent) throws IOException {
		return getOrCreateFolder(title, parent, null);
	}
	
	public File getOrCreateFolder(String folderName, String parentFolderId, String fields) throws IOException {
		QueryBuilder qb = QueryBuilder.create()
				.withMimeType(FOLDER_MIME_TYPE)
				.withTitle(folderName);
		
		if(parentFolderId != null) {
			qb.withParent(parentFolderId);			
		}
		
		List<File> folders = findFiles(qb.build(), fields);
		
		File file = null;

		// With no match the folder is created, with no parent set when parentFolderId is null.
		// Exactly one match is reused. More than one match is reported as an IOException instead
		// of picking one.
		if(folders.size() == 0) {
			file = createFile(folderName, parentFolderId, FOLDER_MIME_TYPE);
		} else if(folders.size() == 1) {
			file = folders.get(0);
		} else {
			throw new IOException("There are multiple copies of folder " + folderName);
		}
		
		return file;
	}
	
	public File createFile(String fileName, String parentId, String mimeType) throws IOException {
		return createFileWithContent(fileName, parentId, mimeType, null);
	}
	
	public File createFileWithContent(String fileName, String parentId, String mimeType, AbstractInputStreamContent content) throws IOException {
		File fileMetadata = new File();
		fileMetadata.setMimeType(mimeType);
		fileMetadata.setTitle(fileName);
		
		if(parentId != null) {
			fileMetadata.setParents(Collections.singletonList(new ParentReference().setId(parentId)));
		}

		Drive.Files.Insert request;

		// A null content inserts metadata only, which is how createFile makes folders and empty
		// files.
		if (content != null) {
			request = drive.files().insert(fileMetadata, content);
		} else {
			request = drive.files().insert(fileMetadata);
		}

		return request.execute();
	}
	
	public Drive getDrive() {
		return drive;
	}
}
