/*
 * Callback that receives one named property value at a time.
 */
package com.belvirix.backup.imagefile;

public interface PropertyInspector {
    void onProperty(String name, PropertyValue value);
}
