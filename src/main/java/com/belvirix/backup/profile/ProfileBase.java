/*
 * Holds the name and flavor shared by every profile and supplies defaults that subclasses
 * override: an always-false provider filter, the default engine config resource, authorities built
 * from the name, key encryption on for local backups and both UI flags off.
 */
package com.belvirix.backup.profile;

import android.content.Context;

import com.belvirix.backup.R;
import com.belvirix.backup.engine.config.EngineConfig;
import com.belvirix.backup.provider.backup.IBackupProvider;
import com.belvirix.util.Predicate;
import com.belvirix.util.Predicates;

public abstract class ProfileBase implements Profile {
	private final String name;
	private final String flavor;

	protected ProfileBase(String name) {
		this(name, null);
	}

	protected ProfileBase(String name, String flavor) {
		this.name = name;
		this.flavor = flavor;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getFlavor() {
		return flavor;
	}

	@Override
	public Predicate<IBackupProvider> getBackupProviderFilter() {
		return Predicates.alwaysFalse();
	}

	@Override
	public EngineConfig getEngineConfig(Context context) {
		// A new EngineConfigPropertyFile is built, and its resource loaded, on every call;
		// subclasses change only the resource, through getPropertyResourceId.
		return new EngineConfigPropertyFile(context, getPropertyResourceId());
	}

	protected int getPropertyResourceId() {
		return R.raw.engine_config_default;
	}

	@Override
	public String getOnlineAuthority() {
		// The authority is this prefix plus the profile name, so "playstore" yields
		// "com.belvirix.backup.onlineservice.playstore".
		return "com.belvirix.backup.onlineservice." + name;
	}

	@Override
	public String getUploadsAuthority() {
		return "com.belvirix.backup.uploads." + name;
	}

	@Override
	public boolean showContactUsButton() {
		return false;
	}

	@Override
	public boolean useKeyEncryptionOnLocalBackup() {
		return true;
	}

	@Override
	public boolean showRateBackupDialog() {
		return false;
	}
}
