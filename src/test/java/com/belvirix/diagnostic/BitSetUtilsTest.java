package com.belvirix.diagnostic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.BitSet;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitSetUtilsTest {

	/**
	 * Schedule screens keep days as boolean arrays, schedules as a BitSet, preferences as a long:
	 * day i is bit i all the way through and back.
	 */
	@Test
	public void daysOfWeekSurviveTheStoredLong() {
		boolean[] days = { false, true, false, true, false, true, false };

		long stored = BitSetUtils.convertToLong(BitSetUtils.convertFromArray(days));

		assertEquals(0x2AL, stored);
		assertArrayEquals(days, BitSetUtils.convertToArray(BitSetUtils.convertFromLong(stored), 7));
	}

	/**
	 * Day 31 of the month is bit 30; a screen reading 31 days gets no more than 31 entries.
	 */
	@Test
	public void lastDayOfMonth() {
		boolean[] days = new boolean[31];
		days[30] = true;

		long stored = BitSetUtils.convertToLong(BitSetUtils.convertFromArray(days));
		BitSet restored = BitSetUtils.convertFromLong(stored);

		assertEquals(1L << 30, stored);
		assertTrue(restored.get(30));
		assertEquals(31, BitSetUtils.convertToArray(restored, 31).length);
		assertTrue(BitSetUtils.convertToArray(restored, 31)[30]);
	}
}
