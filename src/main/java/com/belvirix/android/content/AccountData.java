/*
 * Immutable description of an account: its name and type plus an optional syncable state and sync
 * adapter. Equality and hash use name and type only, so two instances that differ only in
 * isSyncable or syncAdapter are equal and hash alike.
 */
package com.belvirix.android.content;

public class AccountData {
	
	private final String accountName;	
	private final String accountType;
	private final int isSyncable;	
	private final SyncAdapterData syncAdapter;	
	
	public AccountData(String accoutName, String accountType) {
		this.accountName = accoutName;
		this.accountType = accountType;
		// syncable state unknown
		this.isSyncable = -1;
		// No sync adapter is known either, so getSyncAdapter returns null for objects built this
		// way.
		this.syncAdapter = null;		
	}

	public AccountData(String accoutName, String accountType, int isSyncable, SyncAdapterData syncAdapter) {
		this.accountName = accoutName;
		this.accountType = accountType;
		this.isSyncable = isSyncable;
		this.syncAdapter = syncAdapter;
	}

	@Override
	public String toString() {
		return "AccountData [accountName=" + accountName + ", accountType="
				+ accountType + ", isSyncable=" + isSyncable
				+ ", syncAdapter=" + syncAdapter + "]";
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAccountType() {
		return accountType;
	}

	public int getIsSyncable() {
		return isSyncable;
	}	
	
	public SyncAdapterData getSyncAdapter() {
		return syncAdapter;
	}

	@Override
	public int hashCode() {
		// Null fields contribute 0, so with both fields null the result is 31 * (31 * 1 + 0) + 0 =
		// 961.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((accountName == null) ? 0 : accountName.hashCode());
		result = prime * result + ((accountType == null) ? 0 : accountType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AccountData other = (AccountData) obj;
		// Two null names match, while a null and a non-null name do not; the type is compared the
		// same way.
		if (accountName == null) {
			if (other.accountName != null)
				return false;
		} else if (!accountName.equals(other.accountName))
			return false;
		if (accountType == null) {
			if (other.accountType != null)
				return false;
		} else if (!accountType.equals(other.accountType))
			return false;
		return true;
	}	
}
