/*
 * Application entry point that points RoboGuice at its module list, sets up logging, and tells the
 * online and uploads content contracts which authorities to use, taken from the active profile.
 * The container's root module is SpriteBackupModule, built on the application context.
 */
package com.belvirix.backup;

import com.belvirix.android.online.OnlineContract;
import com.belvirix.android.uploadmanager.UploadsContract;
import com.belvirix.backup.app.Bootstrapper;
import com.belvirix.backup.app.SpriteBackupModule;
import com.belvirix.backup.profile.ProfileFactory;
import com.belvirix.guice.ContainerModule;
import com.belvirix.guice.GuiceApplication;

import roboguice.RoboGuice;

public class SpriteBackupApplication extends GuiceApplication
{
	public SpriteBackupApplication()
	{
		// Set in the constructor so the module list is in place before onCreate, and so before
		// super.onCreate, runs.
		RoboGuice.setModulesResourceId(R.array.roboguice_modules);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		Bootstrapper bootstrapper = new Bootstrapper();
		bootstrapper.init(this.getApplicationContext());
		
		// The authorities come from the profile chosen by ProfileFactory, so they are set only
		// after logging is ready; each line asks the factory for the profile again.
		OnlineContract.setAuthority(ProfileFactory.getProfile(this).getOnlineAuthority());
		UploadsContract.setAuthority(ProfileFactory.getProfile(this).getUploadsAuthority());
	}

	@Override
	public ContainerModule getRootModule()
	{
		return new SpriteBackupModule(this.getApplicationContext());
	}
}
