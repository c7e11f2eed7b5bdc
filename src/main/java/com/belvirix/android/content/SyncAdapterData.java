/*
 * Immutable holder for one sync adapter's settings: the constructor takes an account type, an
 * authority and three flags, and each getter returns its value unchanged.
 */
package com.belvirix.android.content;

public class SyncAdapterData {

	private final String accountType;
	private final String authority;
	/**
	 * No equals or hashCode is defined, so two instances holding the same values still count as
	 * different objects in collections.
	 */
	private final boolean isKey;
	private final boolean userVisible;
	private final boolean supportsUploading;
	
	public SyncAdapterData(String accountType, String authority,
			boolean isKey, boolean userVisible, boolean supportsUploading) {
		this.accountType = accountType;
		this.authority = authority;
		this.isKey = isKey;
		this.userVisible = userVisible;
		this.supportsUploading = supportsUploading;
	}
	public String getAccountType() {
		return accountType;
	}
	public String getAuthority() {
		return authority;
	}
	public boolean isKey() {
		return isKey;
	}
	public boolean isUserVisible() {
		return userVisible;
	}
	public boolean isSupportsUploading() {
		return supportsUploading;
	}
}
