/*
 * Pulls the online service's own module into the container and supplies the online Profile it
 * needs, taken from OnlineServiceProfileFactory for the given context.
 */
package com.belvirix.backup.app;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.belvirix.online.profile.Profile;
import com.belvirix.onlinesvc.OnlineServiceProfileFactory;

public class OnlineServiceModule extends AbstractModule
{
	@Override
	protected void configure()
	{
		install(new com.belvirix.online.OnlineServiceModule());
	}
	
	/**
	 * This Profile type is the online one, not the backup profile provided in SpriteBackupModule,
	 * so the two provider methods do not clash.
	 */
	@Provides
	Profile getProfile(Context context)
	{
		return OnlineServiceProfileFactory.getProfile(context);
	}
}
