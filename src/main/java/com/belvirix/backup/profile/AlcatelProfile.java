/*
 * Supplies the bindings used when the build profile name is "alcatel": five storage and cloud
 * location types, a NoAnalytics reporter and a NoLicenseManager. It keeps ProfileBase's defaults
 * for the engine config resource, the provider filter, the authorities and the UI and encryption
 * flags.
 */
package com.belvirix.backup.profile;

import com.google.inject.Singleton;
import com.belvirix.backup.licensing.ILicenseManager;
import com.belvirix.backup.licensing.NoLicenseManager;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.location.boxnet.OperationLocationBoxNet;
import com.belvirix.backup.location.dropbox.OperationLocationDropbox;
import com.belvirix.backup.location.filesystem.OperationLocationFilesystemInternalStorage;
import com.belvirix.backup.location.filesystem.OperationLocationFilesystemSdCard;
import com.belvirix.backup.location.googledrive.OperationLocationGoogleDrive;
import com.belvirix.guice.ContainerModule;
import com.belvirix.guice.binding.IMultiBinderBuilder;
import com.belvirix.reporting.Analytics;
import com.belvirix.reporting.NoAnalytics;

/**
 * Unlike the dev and PlayStore profiles, this one binds every location with no release check, and
 * it never binds FilesystemDevice or KTCloud.
 */
public class AlcatelProfile extends ProfileBase {
	public static final String NAME = "alcatel";

	public AlcatelProfile(String flavor) {
		super(NAME, flavor);
	}

	@Override
	public void injectLocations(IMultiBinderBuilder<OperationLocationType, IOperationLocation> builder) {
        // Each addBinding call keys one OperationLocationType to its implementation class; a type
        // left out here gets no binding under this profile.
        builder.addBinding(OperationLocationType.FilesystemSdCard).to(OperationLocationFilesystemSdCard.class);
        builder.addBinding(OperationLocationType.FilesystemInternalStorage).to(OperationLocationFilesystemInternalStorage.class);
        builder.addBinding(OperationLocationType.BoxNet).to(OperationLocationBoxNet.class);
        builder.addBinding(OperationLocationType.Dropbox).to(OperationLocationDropbox.class);
        builder.addBinding(OperationLocationType.GoogleDrive).to(OperationLocationGoogleDrive.class);
	}

	@Override
	public void injectAnalytics(ContainerModule module) {
		module.addBinding(Analytics.class).to(NoAnalytics.class);
	}

	@Override
	public void injectLicenseManager(ContainerModule module) {
		module.addBinding(ILicenseManager.class).to(NoLicenseManager.class).in(Singleton.class);
	}
}
