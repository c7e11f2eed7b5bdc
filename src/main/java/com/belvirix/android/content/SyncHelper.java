/*
 * Decides whether a row comes from a synced account. It reads the account name, account type and
 * sourceid from either a Cursor or ContentValues, and both paths funnel into one four-argument
 * isSynced. That method requires all three fields to be non-empty. It then answers from a static
 * cache keyed by name and type, or computes the answer once: a SIM contacts type counts as synced,
 * while any other account must be listed by AccountManager with a non-null sync adapter and must
 * not match a known local account. Separate helpers test an account type against fixed lists of
 * local types.
 */
package com.belvirix.android.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;
import java.util.logging.Logger;

public class SyncHelper {
	private static Logger logger = Logger.getLogger(SyncHelper.class.getName());	
	
	/**
	 * Static and never cleared here, so a cached answer, false included, stays in place for the
	 * life of the process. Lookups rely on AccountData's equals and hashCode.
	 */
	private static HashMap<AccountData, Boolean> syncCache = new HashMap<AccountData, Boolean>();
	
	/**
	 * Empty, so isKnownLocalAccount returns false for every input, and any account with an adapter
	 * counts as synced.
	 */
	private static final AccountData[] knownLocalAccounts =  new AccountData[] {};
	
	private static String[] LG_LOCAL_ACCOUNTS_TYPES = {
		"com.lge.sync", "com.android.nttdocomo", "local"
	};
	private static String[] ALCATEL_LOCAL_ACCOUNTS_TYPES = {
		"localhost", "Local host calendar", "local"
	};
	
	private static String[] SAMSUNG_LOCAL_ACCOUNTS_TYPES = {
		"local"
	};	
	
	public static boolean isSynced(Context context, Cursor cursor) {

		String accountName = CursorUtils.getStringValue(cursor, "account_name");
		String accountType = CursorUtils.getStringValue(cursor, "account_type");
		String contactsId = CursorUtils.getStringValue(cursor, "sourceid");
		
		// Both overloads read the same three keys, so Cursor rows and ContentValues are judged
		// identically.
		return isSynced(context, accountName, accountType, contactsId);
	}

	public static boolean isSynced(Context context, ContentValues contentValues)
	{
		String accountName = contentValues.getAsString("account_name");
		String accountType = contentValues.getAsString("account_type");
		String contactsId = contentValues.getAsString("sourceid");
		
		return isSynced(context, accountName, accountType, contactsId);
	}
	
	public static boolean isSynced(Context context, String accountName, String accountType, String contactsId) {

		boolean isSynced = false;
		// An empty or null field returns false without touching the cache or AccountManager.
		if (syncFieldsNotEmpty(accountName, accountType, contactsId)) {			
			AccountData syncInfo = new AccountData(accountName, accountType);
			// containsKey is checked before get, so a cached false is told apart from a missing
			// entry.
			if (syncCache.containsKey(syncInfo)) {
				logger.finest(accountName + "/" + accountType + " synced: cached " + syncCache.get(syncInfo));
				
				isSynced = syncCache.get(syncInfo);
			}
			else {
				// accounts from the phone's SIM card count as synced
				if (accountType
						.equals("com.android.contacts.sim")) {
					// SIM-type accounts are decided without consulting AccountManager, and this
					// result is cached like any other.
					isSynced = true;
				}
				else {											
					// if account belongs to one of the sync managers and also user can use this account to transfer data from/to to,
					// than it's synced source.
					isSynced = hasSyncAccountAndAdapter(context, syncInfo);
					
					if (isSynced)
						logger.finest(accountName + "/" + accountType + " has acc/adapter: " + isSynced);
					
					// An account without an adapter stays false; one with an adapter can still be
					// turned to false by the known-local list.
					if (isSynced)
					{
						// if it's one of known local accounts, it's not synced
						if (isKnownLocalAccount(syncInfo)) {
							isSynced = false;
						} else {
							isSynced = true;
						}
					}
 				}
				
				// If hasSyncAccountAndAdapter throws IllegalStateException, this put is never
				// reached, so nothing is cached for that account and the next call asks again.
				syncCache.put(syncInfo, isSynced);
				
				logger.finest(accountName + "/" + accountType + " synced: final " + isSynced);
			}
		}

		return isSynced;
	}

	private static boolean hasSyncAccountAndAdapter(Context context, AccountData syncInfo) {
		
		boolean hasSyncAccount = false;
		
		// Fetched fresh on each call. The loop stops at the first account equal to syncInfo, and
		// whether its adapter is non-null decides the result; an account that is not found yields
		// false.
		Set<AccountData> accounts = AccountManager.getAccounts(context);
		if (accounts == null)
		{
			// Propagates out of isSynced, so callers see this exception instead of a false result.
			throw new IllegalStateException("Account manager is not supported");
		}
		for(AccountData account : accounts) {
			if (account.equals(syncInfo)) {
				hasSyncAccount = (account.getSyncAdapter() != null);
				break;
			}
		}				

		return hasSyncAccount;
	}

	public static boolean hasSyncAccount(Context context) {
		
		Set<AccountData> accounts = AccountManager.getAccounts(context);
		if (accounts == null)
		{
			throw new IllegalStateException("Account manager is not supported");
		}
		// True when any account exists, whether or not it has a sync adapter.
		return accounts.size() > 0;
	}
	
	public static boolean isKnownLocalAccount(AccountData syncInfo) {
		for (AccountData account : knownLocalAccounts)
		{
			// A null type or name in a known entry matches anything. For example, an entry with a
			// null name and type "local" matches every account whose type is "local".
			if ((account.getAccountType() == null || account.getAccountType().equals(syncInfo.getAccountType()))
				&&
				(account.getAccountName() == null || account.getAccountName().equals(syncInfo.getAccountName())))
			{
				return true;
			}
		}
		
		return false;
	}

	public static boolean syncFieldsNotEmpty(String accountName,
			String accountType, String contactsId) {
		// TextUtils.isEmpty treats null and "" alike, so either one makes the result false.
		return !TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountType) && !TextUtils.isEmpty(contactsId);
	}
	
	public static boolean isKnownLGLocalAccountType(String accoutType)
	{
		for (String s : LG_LOCAL_ACCOUNTS_TYPES)
		{
			// The match ignores case, so "LOCAL" matches "local". A null argument never matches,
			// because equalsIgnoreCase(null) is false.
			if (s.equalsIgnoreCase(accoutType))
			{
				return true;
			}
		}
				
		return false;	
	}	

	public static boolean isKnownAlcatelLocalAccountType(String accoutType)
	{
		for (String s : ALCATEL_LOCAL_ACCOUNTS_TYPES)
		{
			// Same case-insensitive match as the first helper; "local" appears in all three lists.
			if (s.equalsIgnoreCase(accoutType))
			{
				return true;
			}
		}
				
		return false;	
	}
	public static boolean isKnownSamsungLocalAccountType(String accoutType)
	{
		for (String s : SAMSUNG_LOCAL_ACCOUNTS_TYPES)
		{
			// This list holds only "local", so the method accepts that one word in any letter
			// case.
			if (s.equalsIgnoreCase(accoutType))
			{
				return true;
			}
		}
				
		return false;	
	}	
}
