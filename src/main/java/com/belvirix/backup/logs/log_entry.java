/*
 * A mutable bean with a getter and setter for each field and no other logic; every field keeps its
 * Java default of 0, null or false until it is set.
 */
package com.belvirix.backup.logs;

/**
 * One operation as LogHelper shows it: its id, title, friendly size and date, type and outcome.
 */
public class log_entry {

	private int logId;
	private String logTitle;
	/**
	 * Size and date are held as display strings, and nothing here parses or formats them.
	 */
	private String logSize;
	private String logDate;
	/**
	 * logType is a bare int with no range check here.
	 */
	private int logType;
	private boolean logSuccess;

	public int getLogId() {
		return logId;
	}

	public void setLogId(int logId) {
		this.logId = logId;
	}

	public String getLogTitle() {
		return logTitle;
	}

	public void setLogTitle(String logTitle) {
		this.logTitle = logTitle;
	}

	public String getLogSize() {
		return logSize;
	}

	public void setLogSize(String logSize) {
		this.logSize = logSize;
	}

	public String getLogDate() {
		return logDate;
	}

	public void setLogDate(String logDate) {
		this.logDate = logDate;
	}

	public int getLogType() {
		return logType;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	public boolean getLogSuccess() {
		return logSuccess;
	}

	public void setLogSuccess(boolean logSuccess) {
		this.logSuccess = logSuccess;
	}
}
