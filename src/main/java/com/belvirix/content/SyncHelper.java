/*
 * Decides whether a contact is synchronized. Its account name, type and source id must all be
 * non-empty, the account must exist on the device with a sync adapter, and it must not match the
 * local-account exclude list. The Cursor and ContentValues overloads only read the three columns
 * and delegate to the string overload. Each verdict is stored per account in a static map, so
 * later contacts of that account skip the account lookup.
 */
package com.belvirix.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvirix.android.content.AccountData;
import com.belvirix.android.content.AccountManager;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.SyncAdapterData;

import java.util.HashMap;
import java.util.Set;
import java.util.logging.Logger;

public class SyncHelper {
    private static Logger logger = Logger.getLogger(SyncHelper.class.getName());

    /**
     * Keyed on account name and type only. Entries are never removed here, so an account added or
     * removed later in the process keeps its first verdict.
     */
    private static HashMap<AccountData, Boolean> syncCache = new HashMap<AccountData, Boolean>();

    /**
     * This is the exclude list matched by isKnownLocalAccount; while it is empty, no account is
     * treated as local.
     */
    private static final AccountData[] knownLocalAccounts = new AccountData[] {
    };

    public static boolean isSynced(Context context, Cursor contact) {
        String accountName = CursorUtils.getStringValue(contact, "account_name");
        String accountType = CursorUtils.getStringValue(contact, "account_type");
        String sourceId = CursorUtils.getStringValue(contact, "sourceid");

        return isSynced(context, accountName, accountType, sourceId);
    }

    public static boolean isSynced(Context context, ContentValues contact) {
        String accountName = contact.getAsString("account_name");
        String accountType = contact.getAsString("account_type");
        String sourceId = contact.getAsString("sourceid");

        return isSynced(context, accountName, accountType, sourceId);
    }

    public static boolean isSynced(Context context, String accountName, String accountType, String sourceId) {
        if (!syncFieldsNotEmpty(accountName, accountType, sourceId)) {
            return false;
        }

        AccountData syncInfo = new AccountData(accountName, accountType);
        boolean synced = false;

        // The source id is not part of the key, so two contacts of the same account share one
        // result. The id serves only as the non-empty gate above.
        if (syncCache.containsKey(syncInfo)) {
            logger.finest(accountName + "/" + accountType + " synced: cached " + syncCache.get(syncInfo));
            synced = syncCache.get(syncInfo);
        } else {

            // Check which accounts are currently available for this contact to test if contact is synced
            boolean hasSyncAccount = hasSyncAccountAndAdapter(context, syncInfo);

            if (hasSyncAccount) {
                logger.finest(accountName + "/" + accountType + " has acc/adapter: " + hasSyncAccount);
            }

            synced = hasSyncAccount;

            if (synced) {
                // Lastly - if it passes all those tests let's check the exclude list aka is a local account
                if (!isKnownLocalAccount(syncInfo)) {
                    synced = true;
                } else {
                    // local account cannot be marked as synced... exclude list
                    synced = false;
                }
            }

            // Negative results are cached too. An IllegalStateException from the account lookup
            // escapes before this line, so nothing is stored for that account.
            syncCache.put(syncInfo, synced);

            logger.finest(accountName + "/" + accountType + " synced: final " + synced);
        }

        return synced;
    }

    private static boolean hasSyncAccountAndAdapter(Context context, AccountData syncInfo) {
        Set<AccountData> accounts = AccountManager.getAccounts(context);

        if (accounts == null) {
            throw new IllegalStateException("Account manager is not supported");
        }

        // The first account equal to the contact's decides the answer. A match without a sync
        // adapter returns false at once.
        for (AccountData accountData : accounts) {
            if (accountData.equals(syncInfo)) {
                //We have a matching account for the contact's source
                //check sync adapter registered for this account and content authority..
                SyncAdapterData syncAdapter = accountData.getSyncAdapter();
                //if there is a sync adapter for this account and content then we found a sync account
                boolean hasSyncAccountAndAdapter = syncAdapter != null;
                return hasSyncAccountAndAdapter;
            }
        }

        return false;
    }

    public static boolean isKnownLocalAccount(AccountData syncInfo) {
        for (AccountData account : knownLocalAccounts) {
            // A null type or name in an exclude entry acts as a wildcard. For example, an entry
            // with type "T" and a null name matches every account of type "T".
            if (account.getAccountType() == null || account.getAccountType().equals(syncInfo.getAccountType())) {
                if (account.getAccountName() == null || account.getAccountName().equals(syncInfo.getAccountName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * TextUtils.isEmpty is true for both null and the empty string, so either value in any of the
     * three fields makes the contact count as unsynced.
     */
    public static boolean syncFieldsNotEmpty(String accountName, String accountType, String sourceId) {
        return !TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(accountType) && !TextUtils.isEmpty(sourceId);
    }
}
