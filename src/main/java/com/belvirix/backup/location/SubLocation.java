/*
 * Declares a single accessor that gives a sub-location its name.
 */
package com.belvirix.backup.location;

public interface SubLocation {	
	public String getSubLocationName();
}
