/*
 * Hides where engine settings come from and returns them as a loaded PropertyFile.
 */
package com.belvirix.backup.engine.config;

public interface IPropertyFileProvider {
	PropertyFile getConfig();	
}
