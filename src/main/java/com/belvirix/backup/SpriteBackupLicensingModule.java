/*
 * Binds ILicenseManager to SpriteLicenseManager in singleton scope when the container calls
 * prepareBindings, so every consumer shares one license manager.
 */
package com.belvirix.backup;

import com.google.inject.Singleton;
import com.belvirix.backup.licensing.ILicenseManager;
import com.belvirix.backup.licensing.SpriteLicenseManager;
import com.belvirix.guice.ContainerModule;

public class SpriteBackupLicensingModule extends ContainerModule {

	public SpriteBackupLicensingModule() {
	}

	@Override
	public void prepareBindings() {
		addBinding(ILicenseManager.class).to(SpriteLicenseManager.class).in(Singleton.class);
	}
}
