/*
 * Supplies bindings for the "playstore" profile: five location types, two of them behind a release
 * check, Flurry analytics, a NoLicenseManager, its own engine config resource and a provider
 * filter built from three categories. It is the only profile in this package that binds an
 * analytics class other than NoAnalytics and the only one that turns off key encryption for local
 * backups.
 */
package com.belvirix.backup.profile;

import android.os.Build;
import com.google.inject.Singleton;
import com.belvirix.android.os.Versions;
import com.belvirix.backup.R;
import com.belvirix.backup.index.Category;
import com.belvirix.backup.licensing.ILicenseManager;
import com.belvirix.backup.licensing.NoLicenseManager;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.location.boxnet.OperationLocationBoxNet;
import com.belvirix.backup.location.dropbox.OperationLocationDropbox;
import com.belvirix.backup.location.filesystem.OperationLocationFilesystemInternalStorage;
import com.belvirix.backup.location.filesystem.OperationLocationFilesystemSdCard;
import com.belvirix.backup.location.googledrive.OperationLocationGoogleDrive;
import com.belvirix.backup.provider.CategoryProviderFilter;
import com.belvirix.backup.provider.backup.IBackupProvider;
import com.belvirix.guice.ContainerModule;
import com.belvirix.guice.binding.IMultiBinderBuilder;
import com.belvirix.reporting.Analytics;
import com.belvirix.reporting.FlurryAnalytics;
import com.belvirix.util.Predicate;

public class PlayStoreProfile extends ProfileBase {
	public static final String NAME = "playstore";

	public PlayStoreProfile(String flavor) {
		super(NAME, flavor);
	}

	@Override
	public void injectLicenseManager(ContainerModule module) {
		// Licensing is scoped as Singleton; the Flurry analytics binding below gives no scope.
		module.addBinding(ILicenseManager.class).to(NoLicenseManager.class).in(Singleton.class);
	}

	@Override
	public void injectLocations(IMultiBinderBuilder<OperationLocationType, IOperationLocation> builder) {
	    builder.addBinding(OperationLocationType.FilesystemSdCard).to(OperationLocationFilesystemSdCard.class);
	    // InternalStorage and GoogleDrive are bound only when Versions.isReleaseOrAfter(Build.VERSION_CODES.ICE_CREAM_SANDWICH) holds.
	    // BoxNet, Dropbox and the SD card are bound on every release.
	    if (Versions.isReleaseOrAfter(Build.VERSION_CODES.ICE_CREAM_SANDWICH))
	    {
	    	builder.addBinding(OperationLocationType.FilesystemInternalStorage).to(OperationLocationFilesystemInternalStorage.class);
	    	builder.addBinding(OperationLocationType.GoogleDrive).to(OperationLocationGoogleDrive.class);
	    }
	    builder.addBinding(OperationLocationType.BoxNet).to(OperationLocationBoxNet.class);
	    builder.addBinding(OperationLocationType.Dropbox).to(OperationLocationDropbox.class);
	}

	@Override
	public void injectAnalytics(ContainerModule module) {
		module.addBinding(Analytics.class).to(FlurryAnalytics.class);
	}

	/**
	 * Unlike LgProfile, this filter applies to every flavor; the flavor is stored but never read
	 * in this class.
	 */
	@Override
	public Predicate<IBackupProvider> getBackupProviderFilter() {
		// Names downloaded apps, pre-installed apps and Home; no media category appears, the
		// opposite choice from LgProfile's no-media filter.
		return new CategoryProviderFilter(Category.ApplicationsDownloaded, Category.ApplicationsPreInstalled, Category.Home);
	}

	@Override
	protected int getPropertyResourceId() {
		return R.raw.engine_config_playstore;
	}

	/**
	 * Overrides ProfileBase's true; the remote-backup setting is separate and comes from the
	 * engine config resource through useKeyEncryptionOnRemoteBackup.
	 */
	@Override
	public boolean useKeyEncryptionOnLocalBackup() {
		return false;
	}
}
