package com.belvirix.android.os;

import android.os.Build;

/**
 * Device model and manufacturer names, compared against Build.MODEL and Build.MANUFACTURER.
 */
public class Models {

	public static final class Lg {
		/**
		 * Build.MANUFACTURER of LG devices.
		 */
		public static final String MANUFACTURER = "LGE";

		/**
		 * Optimus Vu.
		 */
		public static final String[] BATMAN = { "LG-F100S", "LG-F100L" };

		/**
		 * Optimus LTE Tag.
		 */
		public static final String[] CAYMAN = { "LG-F120S", "LG-F120K", "LG-F120L" };

		/**
		 * Optimus 3D Max and Optimus 3D Cube.
		 */
		public static final String[] CX2 = { "LG-P720", "LG-SU870" };

		/**
		 * LG models sold by NTT docomo, whose contacts live in docomo's own phonebook.
		 */
		public static final String[] DOCOMO = { "L-01D", "L-02D", "L-05D", "L-06D", "L-01E", "L-02E", "L-04E", "L-05E", "L-01F" };

		/**
		 * LG models sold by KT, which come with KT's cloud.
		 */
		public static final String[] KT = { "LG-F160K", "LG-F180K", "LG-F200K", "LG-F240K" };

		public static final String[] NEXUS4 = { "Nexus 4" };
	}

	public static final class Fujitsu {
		/**
		 * Build.MANUFACTURER of Fujitsu devices.
		 */
		public static final String MANUFACTURER = "FUJITSU";
	}

	/**
	 * True when the trimmed Build.MODEL is one of the given models, ignoring case.
	 */
	public static boolean isModel(String[] models) {
		String model = Build.MODEL.trim();
		for (String candidate : models) {
			if (candidate.equalsIgnoreCase(model)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ignores case.
	 */
	public static boolean isManufacturer(String manufacturer) {
		return manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
	}
}
