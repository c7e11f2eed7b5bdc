/*
 * Loads the engine's default properties resource, resolved relative to this class, and wraps it
 * with its name for use in error messages.
 */
package com.belvirix.backup.engine.config;

public class DefaultEnginePropertyFileProvider implements
		IPropertyFileProvider {
	private static final String DEFAULT_ENGINE_PROPERTIES = "belvirix-engine-config-default.properties";
	
	public PropertyFile getConfig() {
		return new PropertyFile(
				PropertyFileLoader.load(getClass(), 
						DEFAULT_ENGINE_PROPERTIES), 
				DEFAULT_ENGINE_PROPERTIES);
	}
	
}
