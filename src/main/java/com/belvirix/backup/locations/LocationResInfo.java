package com.belvirix.backup.locations;

import com.belvirix.backup.location.OperationLocationType;

/**
 * Resources of one location type: its title string, its icon and the activity that sets up its
 * account (null when the location needs none).
 */
public class LocationResInfo {
	private final OperationLocationType type;
	private final int titleId;
	private final int iconId;
	private final Class<?> configurationActivity;

	public LocationResInfo(OperationLocationType type, int titleId, int iconId, Class<?> configurationActivity) {
		this.type = type;
		this.titleId = titleId;
		this.iconId = iconId;
		this.configurationActivity = configurationActivity;
	}

	public OperationLocationType getType() {
		return type;
	}

	public int getTitleId() {
		return titleId;
	}

	public int getIconId() {
		return iconId;
	}

	public Class<?> getConfigurationActivity() {
		return configurationActivity;
	}
}
