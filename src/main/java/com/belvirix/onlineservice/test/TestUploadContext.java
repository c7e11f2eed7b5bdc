/*
 * Holds one row of the upload-tracking table in memory. A fresh upload starts with a retry count
 * of zero and the current time, while a stored row is rebuilt from its saved id, count and
 * timestamp. retry() only increments the in-memory count, so the caller must persist it.
 */
package com.belvirix.onlineservice.test;

public class TestUploadContext {
	private long createdDate;
	private String uuid;
	private int retry;
	private long id;
	
	public TestUploadContext(String uuid) {
		this.uuid = uuid;
		this.retry = 0;
		this.createdDate = System.currentTimeMillis();
	}

	public TestUploadContext(int id, String uuid, int retry, long createdDate) {
		this.id = id;
		this.uuid = uuid;
		this.retry = retry;
		this.createdDate = createdDate;
	}	
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}

	public int getRetry() {
		return retry;
	}

	public boolean isNew() {
		return retry == 0;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

	public long getCreatedDate() {
		return createdDate;
	}

	public void retry() {
		retry++;
	}
}
