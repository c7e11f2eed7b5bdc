/*
 * Builds the Guice injector from a single SpriteBackupModule that wraps the load progress event
 * and the Android context.
 */
package com.belvirix.backup.app;

import android.content.Context;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.belvirix.guice.ContainerLoadContext;
import com.belvirix.guice.IContainerBuilder;
import com.belvirix.guice.IContainerLoadProgressEvent;

public class SpriteBackupContainerBuilder implements IContainerBuilder {
    private final Context context;

    public SpriteBackupContainerBuilder(Context context) {
        this.context = context;
    }

	@Override
	public Injector build(IContainerLoadProgressEvent loadProgressEvent) {
        SpriteBackupModule backupModule = new SpriteBackupModule(new ContainerLoadContext(loadProgressEvent), context);
        // prepareBuild is called on the module before Guice.createInjector receives it, so any
        // setup it does is in place before the injector builds.
        backupModule.prepareBuild();

        return Guice.createInjector(backupModule);
	}
}
