/*
 * Logs the start, splits and completion of a timed section at a chosen level, each message tagged
 * "{MT}" with the method name. Construction starts the stopwatch, takeSplit may be called any
 * number of times, and complete stops it.
 */
package com.belvirix.time;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MethodTimer {
	private String methodName;
	private final StopWatch stopwatch;
	private long lastSplit;
	
	private int splitCount;
	
	private final Logger logger;
	private final Level level;
	
	public MethodTimer(String methodName, Logger logger) {
		this(methodName, logger, Level.FINEST);
	}
	
	public MethodTimer(String methodName, Logger logger, Level level) {
		this.methodName = methodName;
		
		// The "()" suffix is added only when missing, and the suffixed name is used by complete
		// and takeSplit.
		if (!this.methodName.endsWith("()")) {
			this.methodName += "()";
		}
		
		this.logger = logger;
		this.level = level;
		
		this.stopwatch = new StopWatch();
		this.stopwatch.start();
		
		this.lastSplit = 0;
		this.splitCount = 1;
		
		logger.log(level, "{MT} " + methodName + " Started");
	}
	
	public void complete() {
		this.stopwatch.stop();

		logger.log(level, "{MT} " + methodName + " Complete: " + this.stopwatch.toString());
	}
	
	public void takeSplit() {
		stopwatch.split();
		long thisSplit = stopwatch.getSplitTime();	
		// Each split reports time since the previous split, not since the start: split times of
		// 300 and 750 log 300 and then 450.
		long split = thisSplit - lastSplit;
		stopwatch.unsplit();
		
		logger.log(level, "{MT}  --> " + methodName + " #" + splitCount++ + ": "
				+ DurationFormatUtils.formatDurationHMS(split));
		
		lastSplit = thisSplit;
	}
}
