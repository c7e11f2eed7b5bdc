/*
 * Root dependency module for the backup app: it adds the engine and backup provider modules, lets
 * the active profile add its license, location and analytics bindings, and binds the operation,
 * scheduling, audit, data selection and progress types. Data selections and progress trackers are
 * told apart by name. Provider methods supply the Profile from ProfileFactory, and the engine
 * config and backup provider filter are both taken from that Profile, so the profile chosen for
 * the context governs engine behaviour and which providers are used.
 */
package com.belvirix.backup.app;

import android.content.Context;

import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Names;
import com.belvirix.backup.R;
import com.belvirix.backup.audit.AnalyticsAuditOperation;
import com.belvirix.backup.audit.IOperationAuditManager;
import com.belvirix.backup.audit.LogAuditOperation;
import com.belvirix.backup.audit.OperationAuditManager;
import com.belvirix.backup.categories.DataSelectionFactory;
import com.belvirix.backup.categories.IDataSelection;
import com.belvirix.backup.categories.ManualBackupDataSelection;
import com.belvirix.backup.categories.RestoreDataSelection;
import com.belvirix.backup.categories.ScheduledBackupDataSelection;
import com.belvirix.backup.engine.EngineModule;
import com.belvirix.backup.engine.config.EngineConfig;
import com.belvirix.backup.location.GuiceOperationLocationManager;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.IOperationLocationManager;
import com.belvirix.backup.location.NotificationStringFactory;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.profile.Profile;
import com.belvirix.backup.profile.ProfileFactory;
import com.belvirix.backup.progress.IOperationProgress;
import com.belvirix.backup.progress.OperationBackupProgress;
import com.belvirix.backup.progress.OperationProgressFactory;
import com.belvirix.backup.progress.OperationRemoteBackupProgress;
import com.belvirix.backup.progress.OperationRemoteRestoreProgress;
import com.belvirix.backup.progress.OperationRestoreProgress;
import com.belvirix.backup.progress.OperationScheduledBackupProgress;
import com.belvirix.backup.provider.backup.IBackupProvider;
import com.belvirix.backup.scheduling.IScheduleManager;
import com.belvirix.scheduling.IScheduleRunner;
import com.belvirix.backup.scheduling.ScheduleManager;
import com.belvirix.guice.ContainerModule;
import com.belvirix.guice.binding.IMultiBinderBuilder;
import com.belvirix.operationcontext.IOperationContext;
import com.belvirix.operationcontext.SpriteOperationContext;
import com.belvirix.schedule.BackupIntentScheduleRunner;
import com.belvirix.util.Predicate;

public class SpriteBackupModule extends ContainerModule
{
	/**
	 * The application context given by SpriteBackupApplication, passed to the sub-modules and to
	 * ProfileFactory.
	 */
	private Context context;
	
	public SpriteBackupModule(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void prepareBindings()
	{
		// The engine and provider bindings are added as sub-modules, so the providers bound in
		// BackupProviderModule are part of this container.
		addModule(new EngineModule(this.context));
		addModule(new BackupProviderModule(this.context));
		
		// The profile adds bindings into this module itself, here for license management.
		ProfileFactory.getProfile(this.context).injectLicenseManager(this);
		
		// The location map is made here but filled by the profile, so which operation locations
		// exist depends on the profile.
		IMultiBinderBuilder<OperationLocationType, IOperationLocation> multibinder =
			newMultiBinder(OperationLocationType.class, IOperationLocation.class);
		ProfileFactory.getProfile(this.context).injectLocations(multibinder);
		
		addBinding(IOperationLocationManager.class).to(GuiceOperationLocationManager.class);
		
		// The operation context and schedule manager are singletons, so every injection point
		// shares one instance, while the other bound types are not scoped here.
		addBinding(IOperationContext.class).to(SpriteOperationContext.class).in(Singleton.class);
		addBinding(IScheduleRunner.class).to(BackupIntentScheduleRunner.class);
		addBinding(IScheduleManager.class).to(ScheduleManager.class).in(Singleton.class);
		
		addBinding(LogAuditOperation.class);
		addBinding(AnalyticsAuditOperation.class);
		
		// The profile's analytics bindings are added just before the audit manager binding.
		ProfileFactory.getProfile(this.context).injectAnalytics(this);
		addBinding(IOperationAuditManager.class).to(OperationAuditManager.class);
		
		// The names backupDataSelection, restoreDataSelection and scheduledDataSelection must
		// match the @Named values at the injection points, or the binding is not found.
		addBinding(IDataSelection.class).annotatedWith(Names.named("backupDataSelection")).to(ManualBackupDataSelection.class);
		addBinding(IDataSelection.class).annotatedWith(Names.named("restoreDataSelection")).to(RestoreDataSelection.class);
		addBinding(IDataSelection.class).annotatedWith(Names.named("scheduledDataSelection")).to(ScheduledBackupDataSelection.class);
		
		addBinding(DataSelectionFactory.class);
		
		// Five progress implementations are told apart the same way, by name, one for each kind of
		// operation.
		addBinding(IOperationProgress.class).annotatedWith(Names.named("backupProgress")).to(OperationBackupProgress.class);
		addBinding(IOperationProgress.class).annotatedWith(Names.named("restoreProgress")).to(OperationRestoreProgress.class);
		addBinding(IOperationProgress.class).annotatedWith(Names.named("scheduledProgress")).to(OperationScheduledBackupProgress.class);
		addBinding(IOperationProgress.class).annotatedWith(Names.named("remoteBackupProgress")).to(OperationRemoteBackupProgress.class);
		addBinding(IOperationProgress.class).annotatedWith(Names.named("remoteRestoreProgress")).to(OperationRemoteRestoreProgress.class);
		
		addBinding(OperationProgressFactory.class);
	}
	
	@Override
	protected void configureAfterBinding()
	{
		super.configureAfterBinding();
	}
	
	/**
	 * The notification text is read from resources on every call, using the injected Context
	 * rather than the module's field.
	 */
	@Provides
	public NotificationStringFactory getNotificationStringFactory(final Context context)
	{
		return new NotificationStringFactory()
		{
			@Override
			public String getNotificationDescriptionString()
			{
				return context.getString(R.string.uploading_progress_format);
			}
		};
	}
	
	/**
	 * The filter comes from the Profile provided by getProfile below, so a change of profile
	 * changes which backup providers pass.
	 */
	@Provides
	Predicate<IBackupProvider> getBackupProviderFilter(Profile p)
	{
		return p.getBackupProviderFilter();
	}
	
	/**
	 * The engine config is built by the profile from the injected Context, so it comes from the
	 * same ProfileFactory choice as the filter.
	 */
	@Provides
	public EngineConfig getEngineConfig(Context context, Profile p)
	{
		return p.getEngineConfig(context);
	}
	
	/**
	 * ProfileFactory is called on each injection; SpriteBackupApplication and prepareBindings call
	 * it directly as well.
	 */
	@Provides
	public Profile getProfile(Context context)
	{
		return ProfileFactory.getProfile(context);
	}
}
