/*
 * Receives one callback per property; the walker picks the overload by stored type, so an Int16
 * value arrives through the short version.
 */
package com.belvirix.imagefile;

public interface ContainerWalkListener {

	public abstract void Property(String key, String value);

	public abstract void Property(String key, byte value);

	public abstract void Property(String key, boolean value);

	public abstract void Property(String key, int value);

	public abstract void Property(String key, long value);

	public abstract void Property(String key, short value);

	public abstract void Property(String key, byte[] value);

}
