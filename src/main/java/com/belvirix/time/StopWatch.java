package com.belvirix.time;

/**
 * Measures elapsed time. start begins timing, suspend pauses it and resume continues it, so time
 * spent suspended is not counted; stop ends it. split records the time so far for getSplitTime
 * while the watch keeps running, and unsplit clears that record.
 */
public class StopWatch {
	private boolean running;
	private long startTime;
	private long stopTime;
	private long splitTime;

	public void start() {
		startTime = System.currentTimeMillis();
		running = true;
	}

	public void stop() {
		if (running) {
			stopTime = System.currentTimeMillis();
			running = false;
		}
	}

	public void suspend() {
		stop();
	}

	public void resume() {
		startTime += System.currentTimeMillis() - stopTime;
		running = true;
	}

	public void split() {
		splitTime = System.currentTimeMillis();
	}

	public void unsplit() {
		splitTime = 0;
	}

	/**
	 * Milliseconds counted from start to split.
	 */
	public long getSplitTime() {
		return splitTime - startTime;
	}

	/**
	 * Milliseconds counted so far (up to stop or suspend when the watch is not running).
	 */
	public long getTime() {
		return (running ? System.currentTimeMillis() : stopTime) - startTime;
	}

	/**
	 * The time counted so far as HH:mm:ss.SSS.
	 */
	@Override
	public String toString() {
		return DurationFormatUtils.formatDurationHMS(getTime());
	}
}
