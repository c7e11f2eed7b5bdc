/*
 * Turns the locations reported by the injected manager into display data for the location lists.
 * The constructor maps each recognised location type to a title, an icon and an optional setup
 * screen, then caches these in per-type maps, asking each location once whether it is available.
 * Getters only read the maps; the subtitle combines live enabled and configured flags with that
 * cached availability.
 */
package com.belvirix.backup.locations;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.backup.R;
import com.belvirix.backup.location.IOperationLocation;
import com.belvirix.backup.location.IOperationLocationManager;
import com.belvirix.backup.location.OperationLocationType;
import com.belvirix.backup.settings.online.OnlineProviderBoxStartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class LocationResourceHelper {
	private static Logger logger = Logger.getLogger(LocationResourceHelper.class
			.getName());

	/**
	 * Queried live for the enabled and configured flags, unlike availability, which is cached
	 * once.
	 */
	private final IOperationLocationManager locationManager;
	
	private List<LocationResInfo> locations = new ArrayList<LocationResInfo>();

	// requires refresh if accounts change
	Map<OperationLocationType, String> titleMap = new HashMap<OperationLocationType, String>();
	Map<OperationLocationType, Integer> imageMap = new HashMap<OperationLocationType, Integer>();
	Map<OperationLocationType, Class<?>> configurationActivityMap = new HashMap<OperationLocationType, Class<?>>();
	Map<OperationLocationType, Boolean> availableMap = new HashMap<OperationLocationType, Boolean>();
	
	/**
	 * Guice injects both arguments; the context is used only during construction to resolve
	 * strings and check availability, and is not kept.
	 */
	@Inject
	public LocationResourceHelper(Context context, IOperationLocationManager locationManager) {
		this.locationManager = locationManager;
		locations = buildLocations(locationManager);
		
		titleMap = new HashMap<OperationLocationType, String>();
		imageMap = new HashMap<OperationLocationType, Integer>();
		configurationActivityMap = new HashMap<OperationLocationType, Class<?>>();
		// Must run after buildLocations, since it iterates the list just built; a type the manager
		// lists but buildLocations skips gets no map entries.
		refreshAvailableMap(context);
	}
	
	private void refreshAvailableMap(Context context) {
		for (LocationResInfo info : locations) {
			titleMap.put(info.getType(), context.getString(info.getTitleId()));
			imageMap.put(info.getType(), info.getIconId());
			configurationActivityMap.put(info.getType(), info.getConfigurationActivity());
			// Availability is a snapshot taken here; a later change is not seen until a new helper
			// is built.
			availableMap.put(info.getType(), locationManager.getLocation(info.getType()).isAvailable(context));
		}		
	}

	private List<LocationResInfo> buildLocations(IOperationLocationManager locationManager) {
		List<LocationResInfo> detectedLocations = new ArrayList<LocationResInfo>();
		// Iterates the manager itself; a type with no case below is silently left out of the list
		// and of every map.
		for (IOperationLocation location : locationManager) {
			switch (location.getType()) {
				case FilesystemDevice: {
					detectedLocations.add(new LocationResInfo(OperationLocationType.FilesystemDevice, 
							R.string.location_title_device, R.drawable.location_device_list_logo, null));
					break;
				}
				case FilesystemInternalStorage: {
					detectedLocations.add(new LocationResInfo(OperationLocationType.FilesystemInternalStorage, 
							R.string.location_title_internal_memory,
							R.drawable.location_device_internal, null));
					break;
				}
				case FilesystemSdCard: {
					detectedLocations.add(new LocationResInfo(OperationLocationType.FilesystemSdCard, 
							R.string.location_title_sdcard, R.drawable.location_sdcard_list_logo, null));
					break;
				}
				// BoxNet is the only type given a setup activity; the others store null, which
				// getLocationConfigurationActivity returns as-is.
				case BoxNet: {
					detectedLocations.add(new LocationResInfo(OperationLocationType.BoxNet, R.string.location_title_boxnet,
							R.drawable.location_box_list_logo, OnlineProviderBoxStartActivity.class));
					break;
				}
				case Dropbox: {
					detectedLocations.add( new LocationResInfo(OperationLocationType.Dropbox, R.string.location_title_dropbox,
							R.drawable.location_dropbox_list_logo, null));
					break;
				}
				case KTCloud: {
					detectedLocations.add( new LocationResInfo(OperationLocationType.KTCloud, R.string.location_title_ktcloud,
							R.drawable.location_ktcloud_list_logo, null));
					break;
				}
				case GoogleDrive: {
					detectedLocations.add( new LocationResInfo(OperationLocationType.GoogleDrive, R.string.location_title_googledrive,
							R.drawable.location_googledrive_list_logo, null));
					break;
				}
			}
		}
		return detectedLocations;
	}	
	
	public String getLocationTitle(OperationLocationType locationType) {
		return titleMap.get(locationType);
	}
	
	/**
	 * Unboxes the cached Integer, so a type without an entry throws NullPointerException instead
	 * of returning a default.
	 */
	public int getLocationIcon(OperationLocationType locationType) {
		return imageMap.get(locationType);
	}
	
	public int getProgressHeaderIcon(OperationLocationType locationType) {
		return imageMap.get(locationType);
	}
	
	public Class<?> getLocationConfigurationActivity(OperationLocationType locationType) {
		return configurationActivityMap.get(locationType);
	}
		
	/**
	 * Checks run in a fixed order and the first failing one wins: a disabled location reads as
	 * coming soon even if unconfigured. An empty string means enabled, configured and available.
	 */
	public String getLocationSubtitle(Context context, OperationLocationType locationType) {
		if (!locationManager.getLocation(locationType).isEnabled()) {
			return context.getString(R.string.location_coming_soon);
		}
		
		if (!locationManager.getLocation(locationType).isConfigured()) {
			return context.getString(R.string.location_account_not_configured);
		}
		
		// Unboxing here also throws for a type absent from the cache.
		if (!availableMap.get(locationType)) {
			return context.getString(R.string.location_not_available);
		} else {
			return "";
		}
	}
	
	/**
	 * Translates integer codes from remote actions: 1 device, 2 SD card, 3 BoxNet, 4 Dropbox. Any
	 * other code, e.g. 0 or 7, logs a warning and falls back to the device.
	 */
	public OperationLocationType getLocationType(int locationType) {
		OperationLocationType type;
		
		// maps remote action location codes to location types
		switch (locationType) {
		case 1:
			type = OperationLocationType.FilesystemDevice;
			break;
		case 2:
			type = OperationLocationType.FilesystemSdCard;
			break;
		case 3:
			type = OperationLocationType.BoxNet;
			break;
		case 4:
			type = OperationLocationType.Dropbox;
			break;
		default:
			logger.warning("Unknown location for remote action, using device by default");
			type = OperationLocationType.FilesystemDevice;
			break;
		}
		
		return type;
	}
}
