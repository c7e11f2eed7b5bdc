/*
 * Supplies the bindings for the "dev" profile, which ProfileFactory also falls back on whenever
 * the profile property is a placeholder, an unknown name or unreadable. It binds more location
 * types than any other profile here, adding FilesystemDevice and KTCloud, and uses NoAnalytics and
 * NoLicenseManager with ProfileBase defaults for everything else.
 */
package com.belvirix.backup.profile;

import android.os.Build;
import com.google.inject.Singleton;
import com.belvirix.android.os.Versions;
import com.belvirix.backup.licensing.ILicenseManager;
import com.belvirix.backup.licensing.NoLicenseManager;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.location.boxnet.OperationLocationBoxNet;
import com.belvirix.backup.location.dropbox.OperationLocationDropbox;
import com.belvirix.backup.location.filesystem.OperationLocationFilesystemDevice;
import com.belvirix.backup.location.filesystem.OperationLocationFilesystemInternalStorage;
import com.belvirix.backup.location.filesystem.OperationLocationFilesystemSdCard;
import com.belvirix.backup.location.googledrive.OperationLocationGoogleDrive;
import com.belvirix.backup.location.ktcloud.OperationLocationKTCloud;
import com.belvirix.guice.ContainerModule;
import com.belvirix.guice.binding.IMultiBinderBuilder;
import com.belvirix.reporting.Analytics;
import com.belvirix.reporting.NoAnalytics;

/**
 * The flavor is stored but never read by this class; ProfileFactory passes null when the flavor
 * property is still its placeholder.
 */
public class DevelopmentProfile extends ProfileBase {
	public static final String NAME = "dev";

	public DevelopmentProfile(String flavor) {
		super(NAME, flavor);
	}

	@Override
	public void injectLicenseManager(ContainerModule module) {
		// The license manager is scoped as Singleton, while the Analytics binding below carries no
		// scope.
		module.addBinding(ILicenseManager.class).to(NoLicenseManager.class).in(Singleton.class);
	}

	@Override
	public void injectLocations(IMultiBinderBuilder<OperationLocationType, IOperationLocation> builder) {
        builder.addBinding(OperationLocationType.FilesystemSdCard).to(OperationLocationFilesystemSdCard.class);
        // InternalStorage and GoogleDrive are bound only when Versions.isReleaseOrAfter(Build.VERSION_CODES.ICE_CREAM_SANDWICH) holds.
        // On older releases those two types have no binding.
        if (Versions.isReleaseOrAfter(Build.VERSION_CODES.ICE_CREAM_SANDWICH))
        {
        	builder.addBinding(OperationLocationType.FilesystemInternalStorage).to(OperationLocationFilesystemInternalStorage.class);
        	builder.addBinding(OperationLocationType.GoogleDrive).to(OperationLocationGoogleDrive.class);
        }
        // FilesystemDevice, BoxNet, Dropbox and KTCloud come after the release check, so they are
        // bound on every release; KTCloud here has no model check, unlike in LgProfile.
        builder.addBinding(OperationLocationType.FilesystemDevice).to(OperationLocationFilesystemDevice.class);
        builder.addBinding(OperationLocationType.BoxNet).to(OperationLocationBoxNet.class);
        builder.addBinding(OperationLocationType.Dropbox).to(OperationLocationDropbox.class);
        builder.addBinding(OperationLocationType.KTCloud).to(OperationLocationKTCloud.class);
	}

	@Override
	public void injectAnalytics(ContainerModule module) {
		module.addBinding(Analytics.class).to(NoAnalytics.class);
	}
}
