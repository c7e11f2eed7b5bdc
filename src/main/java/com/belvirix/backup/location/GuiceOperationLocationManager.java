/*
 * Serves the backup locations from an injected map keyed by location type, and picks a default
 * location or the currently available ones on request. The constructor also probes each folder
 * named in Constants.OTHER_BACKUP_FOLDER_NAMES on the SD card and records those holding at least
 * one entry as locations associated with FilesystemSdCard. Lookups read the injected map directly,
 * so its iteration order decides the order of iterator and getAvailableLocations, and
 * getAllLocations hands out that same map object.
 */
package com.belvirix.backup.location;

import android.content.Context;

import com.google.inject.Inject;
import com.belvirix.android.io.IPathServer;
import com.belvirix.backup.location.filesystem.OperationLocationFilesystemSdCard;
import com.belvirix.collections.Lists;
import com.belvirix.collections.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class GuiceOperationLocationManager implements IOperationLocationManager {
	private static final Logger logger = Logger.getLogger(GuiceOperationLocationManager.class.getName());

	/**
	 * Searched in this order by getDefaultLocation; the first type that is both present and
	 * available wins.
	 */
	private static final OperationLocationType[] DEFAULT_LOCATIONS = new OperationLocationType[] {
			OperationLocationType.FilesystemSdCard,
			OperationLocationType.FilesystemInternalStorage,
			OperationLocationType.FilesystemDevice };

	private final Map<OperationLocationType, IOperationLocation> locations;
	private final Map<OperationLocationType, List<IOperationLocation>> associatedLocations;

	@Inject
	public GuiceOperationLocationManager(Context context, Map<OperationLocationType, IOperationLocation> locations, IPathServer pathServer) {
		this.locations = locations;

		associatedLocations = Maps.newHashMap();
		List<IOperationLocation> locationList = Lists.newArrayList();
		for (String path : Constants.OTHER_BACKUP_FOLDER_NAMES) {
			IOperationLocation location = new OperationLocationFilesystemSdCard(context, pathServer, false, path, true);
			// A folder whose listing fails is treated as absent and skipped, so a missing folder
			// does not abort construction.
			try {
				if (location.getAllEntries().size() > 0) {
					logger.finest("Added " + path + " folder to SD Card associated locations");
					locationList.add(location);
				}
			} catch (OperationLocationException e) {
				// Do nothing as folder does not exist
			}
		}
		
		// Stored even when empty, which is why hasAssociatedLocations checks the list size as well
		// as the key.
		associatedLocations.put(OperationLocationType.FilesystemSdCard, locationList);
	}
	
	public int getNumberOfLocations(){
		return locations.size();
	}
	
	public Iterator<IOperationLocation> iterator(){
		return locations.values().iterator();
	}
	
	public IOperationLocation getLocation(OperationLocationType type){
		return locations.get(type);
	}
	
	public boolean containsLocation(OperationLocationType type){
		return locations.containsKey(type);
	}
	
	public Map<OperationLocationType, IOperationLocation> getAllLocations(){
		return locations;
	}
	
	public IOperationLocation getDefaultLocation(Context context){
		for(OperationLocationType location : DEFAULT_LOCATIONS){
			if(locations.containsKey(location) && locations.get(location).isAvailable(context)) {
				return locations.get(location);
			}
		}
			
		// Reached when none of the default types is both configured and available.
		throw new IllegalStateException("Default location cannot be found");
	}
	
	public List<IOperationLocation> getAvailableLocations(Context context){
		List<IOperationLocation> available = Lists.newArrayList();
		for(IOperationLocation location : locations.values()){
			if(location.isAvailable(context)){
				available.add(location);
			}
		}
		
		return available;
	}

	public boolean hasAssociatedLocations(OperationLocationType locationType) {
		return associatedLocations.containsKey(locationType) && associatedLocations.get(locationType).size() > 0;
	}

	/**
	 * Returns null for any type other than FilesystemSdCard, since that is the only key ever put.
	 */
	public List<IOperationLocation> getAssociatedLocations(IOperationLocation operationLocation) {
		return associatedLocations.get(operationLocation.getType());
	}
		
}
