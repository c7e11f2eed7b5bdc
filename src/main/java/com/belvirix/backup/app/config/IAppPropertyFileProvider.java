/*
 * Supplies both the app property file and a provider for the engine property file, so the two
 * configurations come from one source.
 */
package com.belvirix.backup.app.config;

import com.belvirix.backup.engine.config.IPropertyFileProvider;
import com.belvirix.backup.engine.config.PropertyFile;

public interface IAppPropertyFileProvider {
	PropertyFile getAppConfig();

	IPropertyFileProvider getEngineConfigProvider();
}
