/*
 * Writes an OperationReport as the CSV file backupperf.csv inside the given output directory,
 * leaving the formatting to PerformanceCsvReport.
 */
package com.belvirix.backup.engine.report;

import java.io.File;

public class OperationReportHandler {
	private static final String PERFORMANCE_REPORT = "backupperf.csv";

	public void processReport(OperationReport aReport, File outputDirectory){
		PerformanceCsvReport performanceCsvReport = new PerformanceCsvReport();
		performanceCsvReport.writeReport(new File(outputDirectory, PERFORMANCE_REPORT), aReport);
	}
}
