/*
 * Abstracts access to the ConfigSource used for location configuration.
 */
package com.belvirix.backup.location;

import com.belvirix.android.configuration.ConfigSource;

public interface ILocationConfig {
	ConfigSource getConfigSource();
}
