package com.belvirix.googledrive;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveRequestInitializer;

import java.io.IOException;

/**
 * Sets up the Drive client of the app: its application name (the package name), its client id on
 * every request, and the current credential of the provider for every request, so a token stored
 * after the client was built is used. Its root URL is the setting googledrive.root.url (a system
 * property), else the Drive server's.
 */
public class AndroidAppDriveBuilder implements DriveBuilder {
	private final String clientId;
	private final String applicationName;
	private final CredentialProvider credentialProvider;

	public AndroidAppDriveBuilder(String clientId, String applicationName, CredentialProvider credentialProvider) {
		this.clientId = clientId;
		this.applicationName = applicationName;
		this.credentialProvider = credentialProvider;
	}

	@Override
	public void build(Drive.Builder builder) {
		builder.setApplicationName(applicationName);
		builder.setRootUrl(System.getProperty("googledrive.root.url", Drive.DEFAULT_ROOT_URL));
		builder.setGoogleClientRequestInitializer(new DriveRequestInitializer(clientId));
		builder.setHttpRequestInitializer(new HttpRequestInitializer() {
			@Override
			public void initialize(HttpRequest request) throws IOException {
				credentialProvider.get().initialize(request);
			}
		});
	}
}
