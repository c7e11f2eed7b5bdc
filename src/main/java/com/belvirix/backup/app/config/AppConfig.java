/*
 * Holds a statically injected IAppConfig; getInstance returns null until that injection has run.
 */
package com.belvirix.backup.app.config;

import com.google.inject.Inject;

public class AppConfig {
	
	@Inject 
  	static IAppConfig appConfig;
	
	public static IAppConfig getInstance() {
		return appConfig;
	}
}
