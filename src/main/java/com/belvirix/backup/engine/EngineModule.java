/*
 * Declares the dependency-injection bindings for the backup engine: the given Context, content
 * resolvers, shared services, provider containers, the operation interfaces and named
 * file-container destinations. Shared services are scoped as singletons. Operations and their
 * actions are unscoped, so Guice builds a new one for each injection. The restore provider
 * bindings come from RestoreProviderModule, and IPathServer comes from the @Provides method at the
 * end.
 */
package com.belvirix.backup.engine;

import android.content.ContentResolver;
import android.content.Context;

import com.google.inject.Provider;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Names;
import com.belvirix.android.content.DefaultContentResolver;
import com.belvirix.android.content.IContentResolver;
import com.belvirix.android.io.IPathServer;
import com.belvirix.android.io.PathServerFactory;
import com.belvirix.backup.appsettings.AppSettingsFilter;
import com.belvirix.backup.appsettings.AppSettingsFilterProvider;
import com.belvirix.backup.appsettings.PackageGroupings;
import com.belvirix.backup.appsettings.PackageGroupingsProvider;
import com.belvirix.backup.content.ContentUriMap;
import com.belvirix.backup.content.IContentUriMap;
import com.belvirix.backup.imagefile.FileContainerDestinationAppSettings;
import com.belvirix.backup.imagefile.FileContainerDestinationFile;
import com.belvirix.backup.imagefile.FileContainerDestinationPackage;
import com.belvirix.backup.imagefile.FileContainerDestinationSpriteFolderFile;
import com.belvirix.backup.imagefile.FileContainerDestinationUriMMS;
import com.belvirix.backup.imagefile.FileContainerDestinationUriProvider;
import com.belvirix.backup.imagefile.FileContainerDestinationWallpaper;
import com.belvirix.backup.imagefile.IFileContainerDestination;
import com.belvirix.backup.mapping.LauncherMappings;
import com.belvirix.backup.mapping.LauncherMappingsProvider;
import com.belvirix.backup.pm.ApkInstallManager;
import com.belvirix.backup.pm.ApkInstallManagerSerialized;
import com.belvirix.backup.provider.backup.GuiceBackupProviderContainer;
import com.belvirix.backup.provider.backup.IBackupProviderContainer;
import com.belvirix.backup.provider.restore.GuiceRestoreProviderContainer;
import com.belvirix.backup.provider.restore.IRestoreProviderContainer;
import com.belvirix.backup.provider.restore.RestoreProviderModule;
import com.belvirix.cachemanager.CacheManagerFactory;
import com.belvirix.cachemanager.ICacheManagerFactory;
import com.belvirix.guice.ContainerModule;
import com.belvirix.guice.ContentResolverProvider;

import javax.inject.Inject;

public class EngineModule extends ContainerModule {
	private final Context context;
	
	public EngineModule(Context context) {
		this.context = context;
	}
	
	@Override
	public void prepareBindings() {
		// Binding the instance directly means every injected Context is this same object.
		addBinding(Context.class).toInstance(context);
		addBinding(ContentResolver.class).toProvider(ContentResolverProvider.class);		
		// Unscoped, so each injection gets a new wrapper from IContentResolverProvider around the
		// bound ContentResolver.
		addBinding(IContentResolver.class).toProvider(IContentResolverProvider.class);
		addBinding(IContentUriMap.class).to(ContentUriMap.class).in(Singleton.class);
		addBinding(ApkInstallManager.class).to(ApkInstallManagerSerialized.class).in(Singleton.class);
		
		// These provider objects are created here with the context, and the singleton scope means
		// each one's get runs only once per injector.
		addBinding(AppSettingsFilter.class).toProvider(new AppSettingsFilterProvider(context))
		                                   .in(Singleton.class);
		
		addBinding(PackageGroupings.class).toProvider(new PackageGroupingsProvider(context))
		                                  .in(Singleton.class);
		
		addBinding(LauncherMappings.class).toProvider(new LauncherMappingsProvider(context))
										  .in(Singleton.class);
		
		addBinding(IRestoreProviderContainer.class).to(GuiceRestoreProviderContainer.class)
		                                           .in(Singleton.class);
		
		addBinding(IBackupProviderContainer.class).to(GuiceBackupProviderContainer.class)
		                                          .in(Singleton.class);
		
		// Left unscoped because DefaultOperationActions keeps its wake locks in fields, so each
		// operation gets its own.
		addBinding(IOperationActions.class).to(DefaultOperationActions.class);
		addBinding(IEngineOperationFactory.class).to(EngineOperationFactory.class);
				
		// Each operation interface maps to its implementation, and with no scope every request
		// builds a fresh operation with its own index and writer state.
		addBinding(IBackupOperation.class).to(BackupOperation.class);
		addBinding(IRestoreOperation.class).to(RestoreOperation.class);
		addBinding(IIndexBuildOperation.class).to(IndexBuildOperation.class);
		addBinding(IIndexBuildAndMergeOperation.class).to(IndexBuildAndMergeOperation.class);
		addBinding(IIndexLoadOperation.class).to(IndexLoadOperation.class);
		addBinding(IIndexBuildAndLoadOperation.class).to(IndexBuildAndLoadOperation.class);
		
		// Several implementations share IFileContainerDestination, so a name tells them apart. An
		// injection point must use @Named with exactly one of these strings.
		addBinding(IFileContainerDestination.class).annotatedWith(Names.named("File Destination"))
												   .to(FileContainerDestinationFile.class);
		
		addBinding(IFileContainerDestination.class).annotatedWith(Names.named("Wallpaper Destination"))
												   .to(FileContainerDestinationWallpaper.class);
		
		addBinding(IFileContainerDestination.class).annotatedWith(Names.named("MMS Uri Destination"))
												   .to(FileContainerDestinationUriMMS.class);
		
		addBinding(IFileContainerDestination.class).annotatedWith(Names.named("Provider Uri Destination"))
												   .to(FileContainerDestinationUriProvider.class);
		
		addBinding(IFileContainerDestination.class).annotatedWith(Names.named("Package Destination"))
												   .to(FileContainerDestinationPackage.class);
		
		addBinding(IFileContainerDestination.class).annotatedWith(Names.named("Sprite Folder Destination"))
												   .to(FileContainerDestinationSpriteFolderFile.class);
		
		// Bound to itself with no scope, which makes it available for injection like the named
		// destinations.
		addBinding(FileContainerDestinationAppSettings.class);
		
		addBinding(ICacheManagerFactory.class).to(CacheManagerFactory.class);
		
		// Installs the restore provider bindings alongside these.
		addModule(new RestoreProviderModule());
	}
	
	public static class IContentResolverProvider implements Provider<IContentResolver> {
		/**
		 * Field injection through the javax annotation, which Guice honours, so the field is set
		 * before get is called.
		 */
		@Inject private ContentResolver contentResolver;

		@Override
		public IContentResolver get() {
			// Returns a new wrapper on every call.
			return new DefaultContentResolver(contentResolver);
		}
	}
	
	/**
	 * Guice calls this whenever an IPathServer is needed, and the result is whatever the factory
	 * returns.
	 */
	@Provides public IPathServer getPathServer() {		
		return PathServerFactory.getPathServer();
	}
}
