/*
 * Lookup and selection of backup locations by type: iterate them, find one, pick a default or the
 * currently available ones, and fetch extra associated locations for a type.
 */
package com.belvirix.backup.location;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface IOperationLocationManager extends Iterable<IOperationLocation> {
	int getNumberOfLocations();

	IOperationLocation getLocation(OperationLocationType type);

	boolean containsLocation(OperationLocationType type);

	Map<OperationLocationType, IOperationLocation> getAllLocations();

	IOperationLocation getDefaultLocation(Context context);

	List<IOperationLocation> getAvailableLocations(Context context);

	boolean hasAssociatedLocations(OperationLocationType locationType);

	List<IOperationLocation> getAssociatedLocations(IOperationLocation operationLocation);
	
}
