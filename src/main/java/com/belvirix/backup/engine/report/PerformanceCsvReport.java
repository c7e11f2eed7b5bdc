/*
 * Turns an OperationReport into a small CSV file: an Operation line with the whole-run stopwatch
 * text, a blank line, a header row, and one row per entry type with its pre, main and post
 * stopwatch text and their summed total. If the file cannot be opened, the failure is logged at
 * SEVERE rather than thrown, and the stream is closed in finally.
 */
package com.belvirix.backup.engine.report;

import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.time.DurationFormatUtils;
import com.belvirix.time.StopWatch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PerformanceCsvReport {

	private static final Logger logger = Logger.getLogger(PerformanceCsvReport.class.getName());

	public void writeReport(File file, OperationReport operationReport){
		PrintStream os = null;
		try {
			os = new PrintStream(file);

			os.println("Operation," + operationReport.getFullOperationStopWatch().toString());

			os.println();
			os.println("Provider,Pre,Operation,Post,Total");

			// Rows are driven by the keys of the pre-phase map, so only types that had a pre-phase
			// start appear; a missing main or post watch counts as 0.
			for(EntryType e : operationReport.getProviderPreOperationStopWatches().keySet()){
				StopWatch preStopWatch = operationReport.getProviderPreOperationStopWatches().get(e);
				StopWatch opStopWatch = operationReport.getProviderOperationStopWatches().get(e);
				StopWatch postStopWatch = operationReport.getProviderPostOperationStopWatches().get(e);

				long preTime = preStopWatch != null ? preStopWatch.getTime() : 0;
				long opTime = opStopWatch != null ? opStopWatch.getTime() : 0;
				long postTime = postStopWatch != null ? postStopWatch.getTime() : 0;

				// The total is summed from the getTime() values before formatting, e.g. times of
				// 200, 1500 and 300 give 2000, which formatDurationHMS then renders.
				long total = preTime + opTime + postTime;

				StringBuilder sb = new StringBuilder();
				sb.append(e.toString())
				  .append(",")
				  .append(preStopWatch != null ? preStopWatch.toString() : "0")
				  .append(",")
				  .append(opStopWatch != null ? opStopWatch.toString() : "0")
				  .append(",")
				  .append(postStopWatch != null ? postStopWatch.toString() : "0")
				  .append(",")
				  .append(DurationFormatUtils.formatDurationHMS(total));
				  
				  os.println(sb.toString());
			}
		} catch (FileNotFoundException e) {
			logger.log(Level.SEVERE, "Failed to write performance report to " + file, e);
		}
		finally{
			if(os != null){
				os.close();
			}
		}
		
	}
}
