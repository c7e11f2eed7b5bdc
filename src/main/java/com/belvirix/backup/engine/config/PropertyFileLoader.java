/*
 * Reads a properties resource into a new Properties object; a name without a leading slash is
 * resolved against the package of the given class. A read failure is logged and rethrown as
 * IllegalStateException, and try-with-resources closes the stream.
 */
package com.belvirix.backup.engine.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PropertyFileLoader {
	private static Logger logger = Logger.getLogger(PropertyFileLoader.class.getName());
	
	public static Properties load(Class<?> clazz, String fileName) {
		Properties config = new Properties();
		try (InputStream in = clazz.getResourceAsStream(fileName)) {
			config.load(in);
			return config;
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Failed to load property file " + fileName, e);
			throw new IllegalStateException("Failed to load property file " + fileName);
		}
	}
}
