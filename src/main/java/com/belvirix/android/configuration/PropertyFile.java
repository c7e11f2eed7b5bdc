/*
 * Wraps a Properties object with strict getters that throw IllegalStateException naming the file
 * and property when a value is missing or malformed; the file name serves only those messages and
 * getFilename.
 */
package com.belvirix.android.configuration;

import android.text.TextUtils;

import java.util.Properties;

public class PropertyFile {
    
    private Properties config;
    private final String fileName;
    
    public PropertyFile(Properties config, String fileName)
    {
        this.config = config;
        this.fileName = fileName;
    }
    
    public boolean getBoolean(String propertyName) {
        
        boolean boolValue;
        String property = this.config.getProperty(propertyName);
        // A missing property and an empty value are both rejected; otherwise only true or false in
        // any letter case is accepted, so TRUE gives true and yes throws.
        if(TextUtils.isEmpty(property)) {
            throw new IllegalStateException("Missing boolean config property. File: " + fileName + " property: " + propertyName);
        }
        else if (!property.equalsIgnoreCase(Boolean.TRUE.toString()) && !property.equalsIgnoreCase(Boolean.FALSE.toString())) {
            throw new IllegalStateException("Boolean config value must be true or false. File: " + fileName + " property: " + propertyName + " value: " + property);
        }
        
        boolValue = Boolean.parseBoolean(property);
        return boolValue;
    }
    
    public String getString(String propertyName) {
        
        String stringValue = this.config.getProperty(propertyName);
        // An empty value counts as missing here too.
        if(TextUtils.isEmpty(stringValue)) {
            throw new IllegalStateException("Missing string config property. File: " + fileName + " property: " + propertyName);
        }
        
        return stringValue;
    }    

    public String getFilename() {
        return this.fileName;
    }
    
    public boolean containsKey(String propertyKey) {
        
        // A null or empty key throws instead of returning false.
        if(propertyKey == null || propertyKey.equals("")) {
            throw new IllegalStateException("Invalid propetyKey");
        }
        
        return this.config.containsKey(propertyKey);
    }
}
