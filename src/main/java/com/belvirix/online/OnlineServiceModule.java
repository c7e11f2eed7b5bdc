/*
 * Guice setup for the online storage locations: it gathers the Google Drive, KTCloud and BelteTec
 * locations into one injectable Set<Location>, and wires the Google Drive client stack (HTTP
 * transport, a JSON factory chosen by platform level, credential provider, Drive builder). The
 * @Provides methods build clients and a scratch directory from the app Context and Profile, and
 * they run on every injection because none of them is scoped.
 */
package com.belvirix.online;

import android.content.Context;
import android.os.Build;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Named;
import com.belvirix.android.ktcloud.KTCloudClient;
import com.belvirix.android.os.Versions;
import com.belvirix.googledrive.AndroidAppDriveBuilder;
import com.belvirix.googledrive.CredentialProvider;
import com.belvirix.googledrive.DriveBuilder;
import com.belvirix.googledrive.DriveService;
import com.belvirix.online.googledrive.GoogleDriveCredentialProvider;
import com.belvirix.online.googledrive.GoogleDriveLocation;
import com.belvirix.online.beltetec.BelteTecLocation;
import com.belvirix.online.ktcloud.KTCloudLocation;
import com.belvirix.online.location.Location;
import com.belvirix.online.location.LocationManager;
import com.belvirix.online.profile.Profile;
import com.belvirix.online.service.uploader.UploaderFactory;

import java.io.File;

import javax.inject.Singleton;

public class OnlineServiceModule extends AbstractModule {
	@Override
	protected void configure() {
		// Each addBinding adds one member to the injected Set<Location>, and singleton scope keeps
		// one instance per location class in the injector.
		final Multibinder<Location> locationBinder = Multibinder
				.newSetBinder(binder(), Location.class);

		locationBinder.addBinding().to(GoogleDriveLocation.class)
				.in(Singleton.class);

		locationBinder.addBinding().to(KTCloudLocation.class)
				.in(Singleton.class);
		
		locationBinder.addBinding().to(BelteTecLocation.class)
				.in(Singleton.class);

		// One instance each, shared by the location set and the uploaders, so a sign-in reaches both.
		bind(KTCloudLocation.class).in(Singleton.class);
		bind(BelteTecLocation.class).in(Singleton.class);

		bind(LocationManager.class);
		bind(DriveService.class);
		
		// The transport is created once, while configure runs, and that same instance is given to
		// every consumer.
		bind(HttpTransport.class).toInstance(AndroidHttp.newCompatibleTransport());
		// Honeycomb and later releases get AndroidJsonFactory; older releases fall back to
		// GsonFactory.
		if (Versions.isReleaseOrAfter(Build.VERSION_CODES.HONEYCOMB)) {
			bind(JsonFactory.class).to(AndroidJsonFactory.class)
					.in(Singleton.class);
		} else {
			bind(JsonFactory.class).to(GsonFactory.class).in(Singleton.class);
		}

		// Singleton scope makes every consumer of CredentialProvider share the one
		// GoogleCredential it caches.
		bind(CredentialProvider.class)
				.to(GoogleDriveCredentialProvider.class)
				.in(Singleton.class);
		
		bind(UploaderFactory.class);
	}

	/**
	 * Unscoped, so each injection builds a new builder from the profile's Drive client id, the app
	 * package name and the shared credential provider.
	 */
	@Provides
	DriveBuilder driveBuilder(Context context, Profile profile, CredentialProvider credentialProvider) {
		return new AndroidAppDriveBuilder(
				profile.getGoogleDriveClientId(), 
				context.getPackageName(), 
				credentialProvider);
	}

	@Provides
	GoogleAccountManager googleAccountManager(Context context) {
		return new GoogleAccountManager(context);
	}

	@Provides
	KTCloudClient ktCloudClient(Profile profile) {
		return new KTCloudClient(profile.getKTCloudKey(), profile.getKTCloudSecret());
	}
	
	/**
	 * Returns a "temp" folder under the external cache dir, or under the internal cache dir when
	 * getExternalCacheDir returns null, for example when shared storage is not mounted. mkdirs
	 * runs on every provision and does no harm when the folder already exists.
	 */
	@Provides
	@Named("tempDir")
	File tempDir(Context context) {
		// prefer the external cache dir, fall back to the internal cache dir
        File tempDir;
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
        	tempDir = new File(cacheDir, "temp");
        	tempDir.mkdirs();
        } else {
        	tempDir = new File(context.getCacheDir(), "temp");
        	tempDir.mkdirs();
        }
        return tempDir;
	}
}
