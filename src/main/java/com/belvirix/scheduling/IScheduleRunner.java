/*
 * Arms a trigger at a given millisecond time, or cancels it.
 */
package com.belvirix.scheduling;

public interface IScheduleRunner {
	void cancel();
	void schedule(long scheduleTime);
}
