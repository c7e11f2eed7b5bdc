package com.beltetec.sdk.android.vo;

import java.io.Serializable;

/**
 * 
 * Holds information of the user's repository: name, type, quota and used size, as the server
 * sends them.
 * 
 */

public class Repository implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String type;
	private String quota;
	private String size;

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setQuota(String quota) {
		this.quota = quota;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
