/*
 * Supplies bindings for the "lg" profile, whose behaviour turns on a required flavor string.
 * isCloudFlavor and isNoMediaFlavor read that flavor and decide which cloud locations get bound
 * and which backup categories the provider filter names; the engine config comes from its own raw
 * resource, and analytics and licensing use the No implementations.
 */
package com.belvirix.backup.profile;

import com.google.inject.Singleton;
import com.belvirix.android.os.Models;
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
import com.belvirix.backup.location.ktcloud.OperationLocationKTCloud;
import com.belvirix.backup.provider.CategoryProviderFilter;
import com.belvirix.backup.provider.backup.IBackupProvider;
import com.belvirix.guice.ContainerModule;
import com.belvirix.guice.binding.IMultiBinderBuilder;
import com.belvirix.reporting.Analytics;
import com.belvirix.reporting.NoAnalytics;
import com.belvirix.util.Predicate;
import com.belvirix.util.Predicates;

public class LgProfile extends ProfileBase {
	public static final String NAME = "lg";

	public static final String FLAVOR_CLOUD = "cloud";
	public static final String FLAVOR_NO_CLOUD_NO_MEDIA = "no-cloud-no-media";
	public static final String FLAVOR_CLOUD_NO_MEDIA = "cloud-no-media";

	public LgProfile(String flavor) {
		super(NAME, flavor);

		// super has already stored the flavor when this check runs; a null flavor stops
		// construction, which matters because ProfileFactory passes null when the flavor property
		// is still its placeholder.
		if (flavor == null) {
			throw new IllegalArgumentException("LG Profile must define a flavor");
		}
	}

	@Override
	public void injectLocations(IMultiBinderBuilder<OperationLocationType, IOperationLocation> builder) {
        // Both filesystem locations are bound for every flavor, with no release check.
        builder.addBinding(OperationLocationType.FilesystemSdCard).to(OperationLocationFilesystemSdCard.class);
        builder.addBinding(OperationLocationType.FilesystemInternalStorage).to(OperationLocationFilesystemInternalStorage.class);

        // Any flavor other than "no-cloud-no-media" counts as cloud, so "cloud", "cloud-no-media"
        // and an unrecognised string all bind BoxNet and Dropbox.
        if (isCloudFlavor()) {
	        builder.addBinding(OperationLocationType.BoxNet).to(OperationLocationBoxNet.class);
	        builder.addBinding(OperationLocationType.Dropbox).to(OperationLocationDropbox.class);
	        // KTCloud is added only when Models.isModel(Models.Lg.KT) also holds.
	        if (Models.isModel(Models.Lg.KT)) {
	        	builder.addBinding(OperationLocationType.KTCloud).to(OperationLocationKTCloud.class);
	        }
        }
	}

	@Override
	public Predicate<IBackupProvider> getBackupProviderFilter() {
		// No-media flavors exclude photos, audio and video; other flavors exclude nothing
		return isNoMediaFlavor() ? new CategoryProviderFilter(Category.Photos, Category.Audio, Category.Video) : Predicates.<IBackupProvider>alwaysFalse();
	}

	@Override
	protected int getPropertyResourceId() {
		return R.raw.engine_config_lg;
	}

	@Override
	public void injectAnalytics(ContainerModule module) {
		module.addBinding(Analytics.class).to(NoAnalytics.class);
	}

	@Override
	public void injectLicenseManager(ContainerModule module) {
		module.addBinding(ILicenseManager.class).to(NoLicenseManager.class).in(Singleton.class);
	}

	/**
	 * Works by exclusion: only the exact string "no-cloud-no-media" returns false.
	 */
	public boolean isCloudFlavor() {
		return !FLAVOR_NO_CLOUD_NO_MEDIA.equals(getFlavor());
	}

	/**
	 * Works by inclusion: "cloud-no-media" and "no-cloud-no-media" give true, and any other
	 * string, "cloud" included, gives false.
	 */
	public boolean isNoMediaFlavor() {
		return FLAVOR_CLOUD_NO_MEDIA.equals(getFlavor()) || FLAVOR_NO_CLOUD_NO_MEDIA.equals(getFlavor());
	}
}
