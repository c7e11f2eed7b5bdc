/*
 * Decides by property name whether a value is kept or dropped.
 */
package com.belvirix.backup.content;

public interface IPropertyFilter {
	boolean include(String name);
}
