/*
 * Chooses which bundled property files to load from the running app's package name. The package
 * name is read once from the Android Context at construction. getAppConfig and the engine
 * provider's getConfig both compare it with two known names and load the matching resource through
 * PropertyFileLoader. Any other package name falls back to the default app file and, for the
 * engine, to the injected default provider.
 */
package com.belvirix.backup.app.config;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.engine.config.IPropertyFileProvider;
import com.belvirix.backup.engine.config.PropertyFile;
import com.belvirix.backup.engine.config.PropertyFileLoader;

public class PackagNameAppPropertyFileProvider implements IAppPropertyFileProvider {
	private static final String SEMC_PACKAGE_NAME = "com.belvirix.backup.semc";
	private static final String SAMSUNG_PACKAGE_NAME = "com.belvirix.backup.samsung";
	
	private static final String DEFAULT_APP_PROPERTIES = "belvirix-app-config-default.properties";
	private static final String SEMC_APP_PROPERTIES = "belvirix-app-config-semc.properties";
	private static final String SAMSUNG_APP_PROPERTIES = "belvirix-app-config-samsung.properties";
	
	private static final String SEMC_ENGINE_PROPERTIES = "belvirix-engine-config-semc.properties";
	private static final String SAMSUNG_ENGINE_PROPERTIES = "belvirix-engine-config-samsung.properties";
	
	private final String packageName;
	private final IPropertyFileProvider defaultEngineProvider;
	
	@Inject
	PackagNameAppPropertyFileProvider(Context context, IPropertyFileProvider defaultEngineProvider) {
		this.defaultEngineProvider = defaultEngineProvider;
		this.packageName = context.getPackageName();
	}
	
	@Override
	public PropertyFile getAppConfig() {
		// The match is exact and case-sensitive, so a package such as
		// com.belvirix.backup.semc.debug gets the default file.
		if (this.packageName.equals(SEMC_PACKAGE_NAME)) {
			return new PropertyFile(PropertyFileLoader.load(getClass(), SEMC_APP_PROPERTIES),SEMC_APP_PROPERTIES);
		} else if (this.packageName.equals(SAMSUNG_PACKAGE_NAME)) {
			return new PropertyFile(PropertyFileLoader.load(getClass(), SAMSUNG_APP_PROPERTIES),SAMSUNG_APP_PROPERTIES);
		} else {
			return new PropertyFile(PropertyFileLoader.load(getClass(), DEFAULT_APP_PROPERTIES),DEFAULT_APP_PROPERTIES);
		}
	}

	@Override
	public IPropertyFileProvider getEngineConfigProvider() {
		// Returns a new anonymous provider on each call. It reads packageName and
		// defaultEngineProvider from the outer instance, and no file is loaded until its getConfig
		// is called.
		return new IPropertyFileProvider() {

			@Override
			public PropertyFile getConfig() {
				if (packageName.equals(SEMC_PACKAGE_NAME)) {
					// Inside the anonymous class, getClass() is that inner class, which sits in
					// the same package as the outer class.
					return new PropertyFile(
							PropertyFileLoader.load(getClass(), SEMC_ENGINE_PROPERTIES), SEMC_ENGINE_PROPERTIES);
				} else if (packageName.equals(SAMSUNG_PACKAGE_NAME)) {
					return new PropertyFile(
							PropertyFileLoader.load(getClass(), SAMSUNG_ENGINE_PROPERTIES), SAMSUNG_ENGINE_PROPERTIES);
				} else {
					// Unknown packages use the injected default engine provider rather than a
					// bundled file, unlike getAppConfig, which has its own default file.
					return defaultEngineProvider.getConfig();
				}
			}
			
		};
	}

}
