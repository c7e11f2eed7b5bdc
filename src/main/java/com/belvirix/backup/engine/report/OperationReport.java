/*
 * Records how long an operation takes: one stopwatch for the whole run and, for each EntryType,
 * separate stopwatches for the pre, main and post phases, each phase in its own map. The public
 * start and pause methods for every phase delegate to two shared helpers, so all phases follow one
 * rule: the first start for a type creates a watch, later starts resume it, and a pause before any
 * start throws IllegalStateException. PerformanceCsvReport reads the maps through the getters.
 */
package com.belvirix.backup.engine.report;

import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.collections.Maps;
import com.belvirix.time.StopWatch;

import java.util.Map;

public class OperationReport {
	/**
	 * A type appears as a key only after its first start call in this phase, and the three maps
	 * are filled independently of each other.
	 */
	Map<EntryType, StopWatch> providerPreOperationStopWatches = Maps.newHashMap();
	Map<EntryType, StopWatch> providerOperationStopWatches = Maps.newHashMap();
	Map<EntryType, StopWatch> providerPostOperationStopWatches = Maps.newHashMap();

	StopWatch fullOperationStopWatch = new StopWatch();
	
	public void startFullOperationTimer() {
		fullOperationStopWatch.start();
	}
	
	public void stopFullOperationTimer() {
		fullOperationStopWatch.stop();
	}
	
	public void startPreOperationStopWatch(EntryType entryType){
		startStopWatch(entryType, providerPreOperationStopWatches);
	}
	
	public void startOperationStopWatch(EntryType entryType){
		startStopWatch(entryType, providerOperationStopWatches);
	}
	
	public void startPostOperationStopWatch(EntryType entryType){
		startStopWatch(entryType, providerPostOperationStopWatches);
	}
	
	private void startStopWatch(EntryType entryType,
			Map<EntryType, StopWatch> stopWatchMap) {
		// Either start the stopwatch if haven't seen it, or resume if paused
		if (!stopWatchMap.containsKey(entryType)) {
			stopWatchMap.put(entryType, new StopWatch());
			stopWatchMap.get(entryType).start();
		} else {
			// Resuming the existing watch instead of replacing it lets time from repeated
			// start/pause cycles for one type add up in a single watch.
			stopWatchMap.get(entryType).resume();
		}
	}
	
	public void pausePreOperationStopWatch(EntryType entryType){
		pauseStopWatch(entryType, providerPreOperationStopWatches);
	}
	
	public void pauseOperationStopWatch(EntryType entryType){
		pauseStopWatch(entryType, providerOperationStopWatches);
	}
	
	public void pausePostOperationStopWatch(EntryType entryType){
		pauseStopWatch(entryType, providerPostOperationStopWatches);
	}
	
	private void pauseStopWatch(EntryType entryType,
			Map<EntryType, StopWatch> stopWatchMap) {
		/**
		 * The stopwatch should always be started before we 
		 * get to calling pause
		 */
		if(!stopWatchMap.containsKey(entryType)){
			throw new IllegalStateException("A stopwatch has not been started for " + entryType);
		}
		
		stopWatchMap.get(entryType).suspend();
	}
	
	public Map<EntryType, StopWatch> getProviderPostOperationStopWatches() {
		return providerPostOperationStopWatches;
	}

	public Map<EntryType, StopWatch> getProviderPreOperationStopWatches() {
		return providerPreOperationStopWatches;
	}

	public Map<EntryType, StopWatch> getProviderOperationStopWatches() {
		return providerOperationStopWatches;
	}
	
	public StopWatch getFullOperationStopWatch() {
		return fullOperationStopWatch;
	}
}
