/*
 * Receives one property at a time from ContainerPropertyWalker: onPropertyValue with the wrapped
 * value for each property, then the single onProperty overload matching its stored type.
 */
package com.belvirix.backup.imagefile;

public interface ContainerWalkerListener
{
	void onProperty( String name, boolean value );
	
	void onProperty( String name, byte value );
	
	void onProperty( String name, short value );
	
	void onProperty( String name, String value );
	
	void onProperty( String name, int value );
	
	void onProperty( String name, long value );
	
	void onProperty( String name, byte[] value );
	
	void onPropertyValue( String name, PropertyValue value );
}
