/*
 * Checks PackageInformation lookups against one launcher package installed into Robolectric's
 * shadow package manager: whether it is installed, its version name and code, matching on a
 * provider authority, and granted permissions. setUp gives the package a provider whose authority
 * string joins two authorities with a semicolon, and two requested permissions of which only the
 * first carries the granted flag. The tests query that package, an absent one, and the permissions
 * through a context posing as the launcher.
 */
package com.belvirix.android.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageInformationTest {

	private static final String LAUNCHER = "com.lge.launcher2";
	/**
	 * The second entry of the provider's semicolon-joined authority list, so a match on it shows
	 * the matcher finds it although the full authority string differs.
	 */
	private static final String AUTHORITY = "com.lge.launcher2.provider.LGappMenuInfo";

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();

		PackageInfo launcher = packageInfo(LAUNCHER);
		launcher.versionName = "4.1.2";
		launcher.versionCode = 412;
		ProviderInfo provider = new ProviderInfo();
		provider.packageName = LAUNCHER;
		provider.name = "LauncherProvider";
		provider.authority = "com.lge.launcher2.settings;" + AUTHORITY;
		provider.applicationInfo = launcher.applicationInfo;
		launcher.providers = new ProviderInfo[] { provider };
		launcher.requestedPermissions = new String[] { "android.permission.WRITE_APN_SETTINGS", "android.permission.WRITE_SECURE_SETTINGS" };
		// Flags line up by index with requestedPermissions: the first is granted, the second has
		// 0, so it is requested but not granted.
		launcher.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED, 0 };
		// Registers the package so the package manager lookups in every test find it.
		shadowOf(context.getPackageManager()).installPackage(launcher);
	}

	@Test
	public void installedPackageIsReadFromThePackageManager() {
		assertTrue(PackageInformation.isPackageInstalled(context, LAUNCHER));
		assertEquals("4.1.2", PackageInformation.getVersionFromPackageName(context, LAUNCHER));
		// The version code comes back boxed, which lets a missing package give null instead.
		assertEquals(Integer.valueOf(412), PackageInformation.getVersionCodeFromPackageName(context, LAUNCHER));
		assertTrue(PackageInformation.createMatcherBuilder(LAUNCHER).withAnyVersion()
				.hasProviderWithAuthority(AUTHORITY).build().matches(context));
		// Same package, but an authority the provider does not declare: no match.
		assertFalse(PackageInformation.createMatcherBuilder(LAUNCHER).withAnyVersion()
				.hasProviderWithAuthority("com.lge.launcher2.provider.Other").build().matches(context));
	}

	@Test
	public void missingPackageGivesFalseAndNull() {
		// A package never installed: each lookup returns false or null rather than throwing.
		assertFalse(PackageInformation.isPackageInstalled(context, "com.lge.memo"));
		// SystemServiceHelper.isInstalled rests on this null.
		assertNull(PackageInformation.getVersionCodeFromPackageName(context, "com.belvirix.system.backup"));
		assertNull(PackageInformation.getVersionFromPackageName(context, "com.lge.memo"));
		assertFalse(PackageInformation.createMatcherBuilder("com.lge.memo").withAnyVersion()
				.hasProviderWithAuthority(AUTHORITY).build().matches(context));
	}

	@Test
	public void onlyGrantedPermissionsCount() {
		// The wrapper makes the context report the launcher as its own package, so hasPermission
		// looks at the launcher's requested permissions.
		Context launcherContext = new ContextWrapper(context) {
			@Override
			public String getPackageName() {
				return LAUNCHER;
			}
		};
		assertTrue(PackageInformation.hasPermission(launcherContext, "android.permission.WRITE_APN_SETTINGS"));
		// Requested, but its flag is 0, so it does not count.
		assertFalse(PackageInformation.hasPermission(launcherContext, "android.permission.WRITE_SECURE_SETTINGS"));
		// Never requested at all.
		assertFalse(PackageInformation.hasPermission(launcherContext, "android.permission.INSTALL_PACKAGES"));
	}

	/**
	 * Sets the package name on both the PackageInfo and its ApplicationInfo so the two agree.
	 */
	private static PackageInfo packageInfo(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		return info;
	}
}
