/*
 * Declares what each build profile supplies: its name and flavor, a backup provider filter, an
 * engine config, content authorities, UI and encryption flags, and the hooks that add location,
 * analytics and license bindings to the container. ProfileFactory picks one implementation at
 * runtime.
 */
package com.belvirix.backup.profile;

import android.content.Context;

import com.belvirix.backup.engine.config.EngineConfig;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.provider.backup.IBackupProvider;
import com.belvirix.guice.ContainerModule;
import com.belvirix.guice.binding.IMultiBinderBuilder;
import com.belvirix.util.Predicate;

public interface Profile {
	String getName();
	String getFlavor();
	Predicate<IBackupProvider> getBackupProviderFilter();
	EngineConfig getEngineConfig(Context context);
	String getOnlineAuthority();
	String getUploadsAuthority();
	void injectLocations(IMultiBinderBuilder<OperationLocationType, IOperationLocation> builder);
	boolean useKeyEncryptionOnLocalBackup();
	boolean showRateBackupDialog();
	boolean showContactUsButton();
	void injectAnalytics(ContainerModule module);
	void injectLicenseManager(ContainerModule module);
}
