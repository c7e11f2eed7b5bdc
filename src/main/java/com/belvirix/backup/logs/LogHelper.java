package com.belvirix.backup.logs;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.format.DateUtils;

import com.belvirix.backup.R;
import com.belvirix.model.model_logs;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns rows from OperationLog into display entries and formats their sizes and dates.
 */
public class LogHelper {
	private static Logger logger = Logger.getLogger(LogHelper.class.getName());
	
	public static int NORMAL = 0;
	public static int VERBOSE = 1;

	model_logs all_logs = new model_logs();
	OperationLog operationLog;
	
	private Context context;
	
	public LogHelper(Context context) throws IOException{
		this.context = context;
		this.operationLog =  new OperationLog(context);
	}
	
	/**
	 * Force closes the database
	 */
	public void close() {
		this.operationLog.close();
	}

	/**
	 * Deletes all operations and their entries from the database
	 */
	public boolean deleteAllLogs() {
		try {
			this.operationLog.deleteAllOperationLogs();
			return true;
		} catch (SQLException ex){
			return false;
		}
	}

	/**
	 * An operation left without an end time, as after an unexpected exit, is closed as failed. Its
	 * file size is left untouched.
	 */
	public void repairDatabase() {
		try {		
			logger.log(Level.FINEST, "Checking for database errors");

			// Get last open entry
			int operationID = this.getCurrentOperationID();
			// End this 'open' backup. Use the default for filesize
			this.endOperation(operationID, false);

			logger.log(Level.INFO, "Repaired database after unexpected exit");
		} catch (IllegalStateException ex) {
			//Nothing to repair
			logger.log(Level.FINEST, "No errors found");
		} catch (SQLException ex) {			
		}
	}
	
	public void purge() {
		this.operationLog.purge();
	}

	/**
	 * Only the newest operation (highest _id) is checked. An empty table, or a newest row that
	 * already has an end time, throws IllegalStateException. repairDatabase reads that as nothing
	 * to repair.
	 */
	public int getCurrentOperationID() throws SQLException {
		Cursor cursor = operationLog.getOperationRowIDs();
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			String end_time = cursor.getString(cursor.getColumnIndexOrThrow(OperationLog.END_TIME));
			if(end_time == null) {
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(OperationLog._ID));
				cursor.close();
				return id;
			}
		}
		cursor.close();
		throw new IllegalStateException("Cannot find current operation id");
	}
	
	public long startOperation(String filename, int operationType) {
		return operationLog.onOperationStart(filename, operationType);
	}
	
	public void endOperation(long operation_id, long filesize, boolean success) throws SQLException {
		operationLog.onOperationEnd(operation_id, filesize, success);
	}

	public void endOperation(long operation_id, boolean success) throws SQLException {
		operationLog.onOperationEnd(operation_id, success);
	}
	
	public void addNewOperationEntry(int operationID, String operationType, String detailsto, int logmode) {
		this.operationLog.addOperationEntry(operationID, operationType, detailsto, logmode);
	}

	/**
	 * Expects at least one matching row; on an empty cursor the column reads throw. Unlike
	 * getLogs, this shows the full stored file name and the end time rather than the start time.
	 */
	public log_entry getMostRecentLog(int logType) throws ParseException{
		Cursor cursor = operationLog.getOperationLogs(logType);
		cursor.moveToFirst();
		log_entry thisLog = new log_entry();
		thisLog.setLogId(cursor.getInt(cursor.getColumnIndex(OperationLog._ID)));
		thisLog.setLogTitle(cursor.getString(cursor.getColumnIndex(OperationLog.FILENAME)));
		thisLog.setLogSize(getFriendlySize(cursor.getLong(cursor.getColumnIndex(OperationLog.FILESIZE))));
		thisLog.setLogDate(getFriendlyDate(cursor.getString(cursor.getColumnIndex(OperationLog.END_TIME))));
		thisLog.setLogType(cursor.getInt(cursor.getColumnIndex(OperationLog.TYPE)));
		// Only a stored 1 sets success.
		if(cursor.getInt(cursor.getColumnIndex(OperationLog.SUCCESS)) == 1){
			thisLog.setLogSuccess(true);
		}
		cursor.close();
		return thisLog;
	}
	
	/**
	 * logType 0 returns every type. Rows come newest start time first.
	 */
	public ArrayList<log_entry> getLogs(int logType) throws ParseException {
		ArrayList<log_entry> allLogs = new ArrayList<log_entry>();
		Cursor cursor = this.operationLog.getOperationLogs(logType);

		for (int rowNum = 0; rowNum < cursor.getCount(); rowNum++) {
			cursor.moveToPosition(rowNum);
			log_entry thisLog = new log_entry();
			thisLog.setLogId(cursor.getInt(cursor.getColumnIndex(OperationLog._ID)));
			thisLog.setLogTitle(getFileName(cursor.getString(cursor.getColumnIndex(OperationLog.FILENAME))));
			thisLog.setLogSize(getFriendlySize(cursor.getLong(cursor.getColumnIndex(OperationLog.FILESIZE))));
			thisLog.setLogDate(getFriendlyDate(cursor.getString(cursor.getColumnIndex(OperationLog.START_TIME))));
			thisLog.setLogType(cursor.getInt(cursor.getColumnIndex(OperationLog.TYPE)));
			if(cursor.getInt(cursor.getColumnIndex(OperationLog.SUCCESS)) == 1){
				thisLog.setLogSuccess(true);
			}
			allLogs.add(thisLog);
		}
		cursor.close();
		return allLogs;
	}
	
	/**
	 * When the name contains ".sbf", the last four characters are cut; "/sdcard/a.sbf" gives "a".
	 */
	private String getFileName(String fullPath) {
		File file = new File(fullPath);
		String name = file.getName();
		if(name.contains(".sbf")) {
			return (String) name.subSequence(0, name.length()-4);
		} else {
			return name;
		}
	}
	
	public String getOperationDetails(int id) throws Exception {
		Cursor cursor = operationLog.getOperationLogMessageDetails(id);
		StringBuilder sb = new StringBuilder();
		for (int rowNum = 0; rowNum < cursor.getCount(); rowNum++) {
			cursor.moveToPosition(rowNum);
			sb.append(cursor.getString(cursor.getColumnIndex(OperationLog.Entry.MESSAGE))).append(System.getProperty("line.separator"));
		}
		cursor.close();
		
		return sb.toString(); 
	}
	
	/** Helper methods **/
	private String getFriendlyDate(String thisDate) throws ParseException {

		// A row with no time, such as a null END_TIME while an operation is open, shows "Unknown".
		if (thisDate == null) {
			thisDate = "Unknown";
		} else {
			//	Initialise objects
			Calendar log_time = Calendar.getInstance();
			// Both calendars start at the current instant. Only log_time's year, month and day are
			// replaced later, so it keeps today's clock time.
			Calendar today = Calendar.getInstance();
			Date now = new Date(); 
			today.setTime(now);
			
			//	Get the local time
			String localTime = getLocalTime(thisDate);
			
			//	localTime = Saved date/time from Sqlite DB in format "yyyy-mm-dd hh:mm:ss" local
			//	Subtract 1 because month index starts from zero
			log_time.set(Integer.parseInt(localTime.substring(0, 4)),
						 Integer.parseInt(localTime.substring(5, 7)) - 1,
						 Integer.parseInt(localTime.substring(8, 10)));

			//	Check if the date is today
			if (log_time.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) &&
				log_time.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
				log_time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {			
				thisDate = context.getResources().getString(R.string.log_today_at) + " " + getHoursMinutes(localTime);
			} else {
					//Check by how long from now it was
					Calendar midnight = Calendar.getInstance();
					midnight.setTime(now);
					midnight.set(Calendar.HOUR_OF_DAY,0);
					midnight.set(Calendar.MINUTE,0);
					midnight.set(Calendar.SECOND,0);
						
					// One day back from midnight is the start of yesterday. Any log dated
					// yesterday falls after it because log_time carries today's clock time.
					long yesterdayDate = midnight.getTimeInMillis() - DateUtils.DAY_IN_MILLIS;
					if (log_time.getTimeInMillis() > yesterdayDate) {
						thisDate = context.getResources().getString(R.string.log_yesterday_at) + " " + getHoursMinutes(localTime);
					} else {
						//Display the full date and time
						thisDate =  localTime.substring(8, 10) + "-" + 
									localTime.substring(5, 7) + "-" +
									localTime.substring(0, 4) + " " + 
									context.getResources().getString(R.string.log_date_at) + " " + 
									getHoursMinutes(localTime); 
					}		
				}
			}
		
		return thisDate;
	}

	private String getHoursMinutes(String thisTime) {		
		// Positions assume "yyyy-MM-dd HH:mm:ss"; "… 09:05:00" gives "09:05".
		String HHmm = thisTime.substring(11, 13) + ":" + thisTime.substring(14, 16);
		return HHmm;
	}
	
	/**
	 * SQLite DATETIME('NOW') stores UTC with no zone. Appending "+0000" makes the parse treat it
	 * as UTC, and format then writes it in the device zone with its offset. For example, 23:30:00
	 * UTC becomes 01:30:00 +0200 of the next day in a UTC+2 zone. Callers take substrings, so the
	 * leading field positions must stay as they are.
	 */
	private String getLocalTime(String thisDate) throws ParseException {
		//format date to local time to display
		//Append "+0000" to tell SimpleDateFormat it's 'UTC' when converting date
    	String utcDateStr = thisDate + " +0000";
    	SimpleDateFormat myDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
    	
		Date myDate = myDF.parse(utcDateStr);
		String localDateStr = myDF.format(myDate);
    	
		return localDateStr;
	}
	
	/**
	 * Uses decimal units (1000, not 1024). 2500 gives "2.50 KB", 45600000 gives "45.6 MB", and
	 * 3200000000 gives "3.20 GB".
	 */
	public String getFriendlySize(double fileSize) {

		DecimalFormat oneDP = new DecimalFormat("#0.0");
		DecimalFormat twoDP = new DecimalFormat("#0.00");

		String s;
		if (fileSize < 10000) {
			// Less than 10KB, so show two decimal places in KB
			double temp = (fileSize / 1000);
			s = twoDP.format(temp) + " KB";
		} else if (fileSize < 10000000d) {
			// Less than 10MB, so show two decimal places
			double temp = (fileSize / 1000000d);
			s = twoDP.format(temp) + " MB";
		} else if (fileSize < 100000000d) {
			// Less than 100MB, so show one decimal place
			double temp = (fileSize / 1000000d);
			s = oneDP.format(temp) + " MB";
		} else if (fileSize < 10000000000d) {
			// Less than 10GB, so show two decimal places
			double temp = (fileSize / 1000000000d);
			s = twoDP.format(temp) + " GB";
		} else if (fileSize < 100000000000d) {
			// Less than 100GB, so show one decimal place
			double temp = (fileSize / 1000000000d);
			s = oneDP.format(temp) + " GB";			

		} else {
			// 100GB or more is not expected, so just show a '?'
			s = "? MB";
		}
		return s;
	}
}
