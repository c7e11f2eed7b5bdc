/*
 * Builds the app's dependency-injection container: a SpriteBackupModule is made from the Android
 * context and a load context wrapping the progress callback, then passed to Guice to create the
 * Injector.
 */
package com.belvirix.backup;

import android.content.Context;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.belvirix.backup.app.SpriteBackupModule;
import com.belvirix.guice.ContainerLoadContext;
import com.belvirix.guice.IContainerBuilder;
import com.belvirix.guice.IContainerLoadProgressEvent;

public class SpriteBackupContainerBuilder implements IContainerBuilder{
	
	private final Context context;
	public SpriteBackupContainerBuilder(Context context) {
		this.context = context;
	}


	@Override
	public Injector build(IContainerLoadProgressEvent loadProgressEvent) {
		SpriteBackupModule spriteBackupModule = new SpriteBackupModule(new ContainerLoadContext(loadProgressEvent), context);
		
		// Runs before Guice.createInjector, which is where Guice reads the module's bindings.
		spriteBackupModule.prepareBuild();
		
		return Guice.createInjector(spriteBackupModule);
	}
	

}
