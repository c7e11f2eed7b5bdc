/*
 * Flags with explicit integer values 0, 1 and 2. fromOrdinal matches on that value, not on the
 * enum's position, and returns null when no value matches.
 */
package com.belvirix.imagefile;

public enum ImageFlags
    {
        None(0),
        Compression(1),
        Encryption(2);
		
        private int value;
		
		ImageFlags(int value) {
            this.value = value;
        }
		
        public int getValue() { return value; }
		
		static public ImageFlags fromOrdinal(int id) {
            for (ImageFlags c : values()) {
                if (c.getValue() == id) {
                    return c;
                }
            }
			
            return null;
        }
    }
