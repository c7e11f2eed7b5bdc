package com.belvirix.googledrive;

import com.google.api.services.drive.Drive;

/**
 * Abstraction over the Drive.Builder class.
 */
public interface DriveBuilder {
	/**
	 * Lets callers set extra options on the builder before DriveService calls build().
	 */
	void build(Drive.Builder builder);
}
