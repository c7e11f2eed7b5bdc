/*
 * Pins Build.VERSION.SDK_INT to 14 by reflection, checks the Versions comparisons at and around
 * that release, and restores the real value afterwards.
 */
package com.belvirix.android.os;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VersionsTest {

	/**
	 * Providers switch at release 14 (calendar contract) and 11 (browser): the named release itself
	 * counts as "or after", not as "after" or "before".
	 */
	@Test
	public void boundariesAtTheDevicesRelease() {
		int sdkInt = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 14);
		try {
			assertTrue(Versions.isReleaseOrAfter(14));
			assertFalse(Versions.isReleaseOrAfter(15));
			assertFalse(Versions.isAfterRelease(14));
			assertTrue(Versions.isAfterRelease(13));
			assertFalse(Versions.isBeforeRelease(14));
			assertTrue(Versions.isBeforeRelease(15));
			// The two-argument form does not follow SDK_INT, which is 14 here: equal values pass,
			// 11 against 10 fails.
			assertTrue(Versions.isReleaseOrBefore(10, 10));
			assertFalse(Versions.isReleaseOrBefore(11, 10));
		} finally {
			// Restored in finally so a failed assertion does not leave later tests in this process
			// on release 14.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
		}
	}
}
