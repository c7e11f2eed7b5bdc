package com.belvirix.time;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeSpanTest {

	/**
	 * Cache and token expiry times are set in seconds or minutes and read in milliseconds.
	 */
	@Test
	public void convertsToMilliseconds() {
		assertEquals(90000L, TimeSpan.fromSeconds(90).toMilliseconds());
		assertEquals(300000L, TimeSpan.fromMinutes(5).toMilliseconds());
	}

	/**
	 * Large int spans are counted in long, not wrapped around.
	 */
	@Test
	public void largeSpansDoNotOverflow() {
		assertEquals(Integer.MAX_VALUE * 60000L, TimeSpan.fromMinutes(Integer.MAX_VALUE).toMilliseconds());
	}
}
