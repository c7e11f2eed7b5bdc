/*
 * Reaches the platform account and sync APIs only through reflection, after checking that the
 * device is at API 5 or higher, so nothing here names those classes directly. isSupported resolves
 * the platform classes once and stores them in static fields. Every other call either checks it
 * first and throws IllegalStateException when it is false, or reaches it through
 * getSyncAdaptersTypes, except isRemovePeriodicSyncSupported. Account and sync-adapter lists are
 * read once into static caches, and getAccounts calls getSyncAdapter for each account, which fills
 * the adapter cache. Reflection failures are logged and swallowed, though getAccounts,
 * setMasterSyncAutomatically, clearPassword and removeAccount rethrow a SecurityException raised
 * inside the platform method.
 */
package com.belvirix.android.content;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class AccountManager {

    private static String LOG_TAG = AccountManager.class.getSimpleName();

    /**
     * Tri-state: null until isSupported first runs, then fixed for the life of the process.
     */
    private static Boolean supported;

    /**
     * These handles are filled only by isSupported, and every reflective call below reads them, so
     * they stay null if isSupported has not run or found a class missing.
     */
    private static Class<?> accountManagerClass;
    private static Class<?> accountClass;
    private static Class<?> syncAdapterTypeClass;
    private static Class<?> contentResolverClass;
    private static Class<?> accountManagerCallBackClass;

    /**
     * These caches are kept once filled, so accounts or adapters added later are not seen.
     */
    private static LinkedHashSet<AccountData> accountCache;
    /**
     * Filled by getSyncAdaptersTypes and searched by getSyncAdapter once for each account during a
     * getAccounts pass.
     */
    private static LinkedList<SyncAdapterData> syncAdapterCache;

    /**
     * Returns the cached set after the first successful call. The result is null if a
     * reflection lookup fails, and a later call tries the lookup again. Throws
     * IllegalStateException below API 5.
     */
    public static Set<AccountData> getAccounts(Context context) throws SecurityException {
        if (isSupported() == false) {
            throw new IllegalStateException("Account manager is not supported");
        }

        // Stays null unless the lookup finishes, and the finally block relies on that to tell
        // success from failure.
        Set<AccountData> accounts = null;
        if (accountCache != null) {
            accounts = accountCache;
        }
        else {
            // The cache is assigned before the lookup and reset if the lookup fails.
            accountCache = new LinkedHashSet<AccountData>();

            try {

                // AccountManager.get is static, hence the null receiver.
                Method getMethod = accountManagerClass.getMethod("get", Context.class);
                Object accountManager = getMethod.invoke(null, context);

                // getAccounts is looked up on the runtime class of the returned object, not on
                // accountManagerClass.
                Method getAccountsMethod = accountManager.getClass().getMethod("getAccounts", (Class[])null);
                Object[] rawAccounts = (Object[])getAccountsMethod.invoke(accountManager, (Object[])null);

                // A null array counts as success: the empty cache is kept and returned.
                if (rawAccounts == null) {
                    accounts = accountCache;
                }
                else {
                    // The reflective handles are resolved once before the loop rather than once
                    // per account.
                    Method getIsSyncableMethod = ContentResolver.class.getMethod("getIsSyncable", accountClass, String.class);
                    Field nameField = accountClass.getField("name");
                    Field typeField = accountClass.getField("type");

                    for (Object rawAccount : rawAccounts) {
                        String name = (String)nameField.get(rawAccount);
                        String type = (String)typeField.get(rawAccount);

                        // Null when no adapter has this account type together with the contacts
                        // authority, and that null is stored in AccountData as is.
                        SyncAdapterData syncAdapterData = getSyncAdapter(type, "com.android.contacts");

                        // getIsSyncable is static and returns an int, which invoke boxes to
                        // Integer.
                        Integer isSyncable = (Integer)getIsSyncableMethod.invoke(null, rawAccount, "com.android.contacts");
                        AccountData accData = new AccountData(name, type, isSyncable, syncAdapterData);

                         // Duplicates collapse only as far as AccountData's equals and hashCode
                         // treat them as equal, and insertion order is kept.
                         accountCache.add(accData);
                    }

                    accounts = accountCache;
                }
            }
            catch (SecurityException ex) {
                accounts = null;
                Log.e(LOG_TAG, "SecurityExcepion: ", ex);
            }
            catch (NoSuchMethodException ex) {
                Log.e(LOG_TAG, "NoSuchMethodException: ", ex);
            }
            catch (IllegalArgumentException ex) {
                Log.e(LOG_TAG, "IllegalArgumentException: ", ex);
            }
            catch (IllegalAccessException ex) {
                Log.e(LOG_TAG, "IllegalAccessException: ", ex);
            }
            catch (InvocationTargetException ex) {
                Log.e(LOG_TAG, "InvocationTargetException: ", ex);
                // The platform's own SecurityException is unwrapped and rethrown, but the finally
                // block still runs first, so the cache is cleared before the exception reaches the
                // caller.
                if (ex.getCause() instanceof SecurityException) {
                    throw (SecurityException)ex.getCause();
                }
            }
            catch (NoSuchFieldException ex) {
                Log.e(LOG_TAG, "NoSuchFieldException: ", ex);
            }
            finally {
                // Any failure, including one partway through the loop, drops the partly filled
                // cache, so the next call retries from scratch.
                if (accounts == null) {
                    accountCache = null;
                }
            }
        }

        return accounts;
    }

    public static void setMasterSyncAutomatically(boolean onOff) throws SecurityException {
        if (isSupported() == false) {
            throw new IllegalStateException("setMasterSyncAutomatically() only support in API 5 or higher");
        }

        try {
            // setMasterSyncAutomatically is static on ContentResolver, so no instance is needed.
            Method setMasterSyncMethod = contentResolverClass.getMethod("setMasterSyncAutomatically", boolean.class);
            setMasterSyncMethod.invoke(null, onOff);
        }
        catch (SecurityException ex) {
            Log.e(LOG_TAG, "SecurityExcepion: ", ex);
        }
        catch (NoSuchMethodException ex) {
            Log.e(LOG_TAG, "NoSuchMethodException: ", ex);
        }
        catch (IllegalArgumentException ex) {
            Log.e(LOG_TAG, "IllegalArgumentException: ", ex);
        }
        catch (IllegalAccessException ex) {
            Log.e(LOG_TAG, "IllegalAccessException: ", ex);
        }
        catch (InvocationTargetException ex) {
            Log.e(LOG_TAG, "InvocationTargetException: ", ex);
            // Only a SecurityException raised by the platform method propagates; one thrown by
            // getMethod is caught above and just logged.
            if (ex.getCause() instanceof SecurityException) {
                throw (SecurityException)ex.getCause();
            }
        }
    }

    public static void clearPassword(Context context, AccountData accountData) throws SecurityException {
        if (isSupported() == false) {
            throw new IllegalStateException("clearPassword() only support in API 5 or higher");
        }

        try {

            // Both methods are resolved before any instance is fetched, so a missing method fails
            // before get is called.
            Method clearPassword = accountManagerClass.getMethod("clearPassword", accountClass);
            Method getMethod = accountManagerClass.getMethod("get", Context.class);
            Object accountManager = getMethod.invoke(null, context);

            // A new Account is built from the stored name and type. Platform Account equality
            // rests on those two values, so no cached platform object is needed.
            Constructor<?> cons = accountClass.getConstructor(new Class<?>[]{String.class, String.class});
            clearPassword.invoke(accountManager, cons.newInstance(accountData.getAccountName(), accountData.getAccountType()));
        }
        catch (SecurityException ex) {
            Log.e(LOG_TAG, "SecurityExcepion: ", ex);
        }
        catch (NoSuchMethodException ex) {
            Log.e(LOG_TAG, "NoSuchMethodException: ", ex);
        }
        catch (IllegalArgumentException ex) {
            Log.e(LOG_TAG, "IllegalArgumentException: ", ex);
        }
        catch (IllegalAccessException ex) {
            Log.e(LOG_TAG, "IllegalAccessException: ", ex);
        }
        catch (InvocationTargetException ex) {
            Log.e(LOG_TAG, "InvocationTargetException: ", ex);
            if (ex.getCause() instanceof SecurityException) {
                throw (SecurityException)ex.getCause();
            }
        }
        catch (InstantiationException ex) {
            Log.e(LOG_TAG, "InstantiationException: ", ex);
        }
    }

    public static void removeAccount(Context context, AccountData accountData) throws SecurityException {
        if (isSupported() == false) {
            throw new IllegalStateException("setMasterSyncAutomatically only support in API 5 or higher");
        }

        try {

            // getMethod needs the exact parameter types, including the callback interface and
            // Handler, to find this overload.
            Method removeAccountMethod = accountManagerClass.getMethod("removeAccount", accountClass, accountManagerCallBackClass, Handler.class);
            Method getMethod = accountManagerClass.getMethod("get", Context.class);
            Object accountManager = getMethod.invoke(null, context);

            Constructor<?> cons = accountClass.getConstructor(new Class<?>[]{String.class, String.class});
            // The callback and handler are null and the returned value is discarded, so this call
            // neither waits for the removal nor reports its outcome.
            removeAccountMethod.invoke(accountManager, cons.newInstance(accountData.getAccountName(), accountData.getAccountType()), null, null);
        }
        catch (SecurityException ex) {
            Log.e(LOG_TAG, "SecurityExcepion: ", ex);
        }
        catch (NoSuchMethodException ex) {
            Log.e(LOG_TAG, "NoSuchMethodException: ", ex);
        }
        catch (IllegalArgumentException ex) {
            Log.e(LOG_TAG, "IllegalArgumentException: ", ex);
        }
        catch (IllegalAccessException ex) {
            Log.e(LOG_TAG, "IllegalAccessException: ", ex);
        }
        catch (InvocationTargetException ex) {
            Log.e(LOG_TAG, "InvocationTargetException: ", ex);
            if (ex.getCause() instanceof SecurityException) {
                throw (SecurityException)ex.getCause();
            }
        }
        catch (InstantiationException ex) {
            Log.e(LOG_TAG, "InstantiationException: ", ex);
        }
    }

    /**
     * Linear search of the cached adapter list that returns the first adapter matching both
     * account type and authority, or null when none does.
     */
    public static SyncAdapterData getSyncAdapter(String accountType, String authority) {
        SyncAdapterData adapterData = null;

        List<SyncAdapterData> syncAdapters = getSyncAdaptersTypes();
        for (SyncAdapterData syncAdapter : syncAdapters) {
            if (syncAdapter.getAccountType().equals(accountType) && syncAdapter.getAuthority().equals(authority)) {
                adapterData = syncAdapter;
                break;
            }
        }

        return adapterData;
    }

    /**
     * Returns the cached list after the first successful call. Throws IllegalStateException below API 5.
     */
    public static List<SyncAdapterData> getSyncAdaptersTypes() {
        if (isSupported() == false) {
            throw new IllegalStateException("Sync adapters are not supported");
        }

        List<SyncAdapterData> syncAdapters = null;
        if (syncAdapterCache != null) {
            syncAdapters = syncAdapterCache;
        }
        else {
            // As with accounts, the cache is set before the lookup and reset if the lookup fails.
            syncAdapterCache = new LinkedList<SyncAdapterData>();

            try {

                // getSyncAdapterTypes is a static method taking no arguments.
                Method getSyncAdapterTypesMethod = ContentResolver.class.getMethod("getSyncAdapterTypes", (Class[])null);
                Object[] rawSyncAdapters = (Object[])getSyncAdapterTypesMethod.invoke(null, (Object[])null);

                if (rawSyncAdapters == null) {
                    syncAdapters = syncAdapterCache;
                }
                else {
                    // isKey is a public boolean field, and Field.get boxes it to Boolean, so the
                    // cast below holds.
                    Field accountTypeField = syncAdapterTypeClass.getField("accountType");
                    Field authorityField = syncAdapterTypeClass.getField("authority");
                    Field isKeyField = syncAdapterTypeClass.getField("isKey");

                    Method isUserVisibleMethod = syncAdapterTypeClass.getMethod("isUserVisible", (Class[])null);
                    Method supportsUploadingMethod = syncAdapterTypeClass.getMethod("supportsUploading", (Class[])null);

                    for (Object rawSyncAdapter : rawSyncAdapters) {
                        String accountType =  (String)accountTypeField.get(rawSyncAdapter);
                        String authority =  (String)authorityField.get(rawSyncAdapter);
                        Boolean isKeyValue =  (Boolean)isKeyField.get(rawSyncAdapter);

                        // isUserVisible and supportsUploading return boolean, which invoke boxes.
                        Boolean userVisible =  (Boolean)isUserVisibleMethod.invoke(rawSyncAdapter, (Object[])null);
                        Boolean supportsUploading =  (Boolean)supportsUploadingMethod.invoke(rawSyncAdapter, (Object[])null);

                        SyncAdapterData adapter = new SyncAdapterData(accountType, authority, isKeyValue, userVisible, supportsUploading);

                        syncAdapterCache.add(adapter);
                    }

                    syncAdapters = syncAdapterCache;
                }
            }
            catch (SecurityException ex) {
                syncAdapters = null;
                Log.e(LOG_TAG, "SecurityExcepion: ", ex);
            }
            catch (NoSuchMethodException ex) {
                Log.e(LOG_TAG, "NoSuchMethodException: ", ex);
            }
            catch (IllegalArgumentException ex) {
                Log.e(LOG_TAG, "IllegalArgumentException: ", ex);
            }
            catch (IllegalAccessException ex) {
                Log.e(LOG_TAG, "IllegalAccessException: ", ex);
            }
            catch (InvocationTargetException ex) {
                Log.e(LOG_TAG, "InvocationTargetException: ", ex);
            }
            catch (NoSuchFieldException ex) {
                Log.e(LOG_TAG, "NoSuchFieldException: ", ex);
            }
            finally {
                // Same reset rule as in getAccounts: the list stays cached only after a full pass.
                if (syncAdapters == null) {
                    syncAdapterCache = null;
                }
            }
        }

        return syncAdapters;
    }

    public static boolean isSupported() {
        if (supported == null) {
            // Build.VERSION.SDK is a string, so it is parsed first; ECLAIR is API level 5.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
                try {
                    // If any of the five lookups fails, supported becomes false and any handles
                    // already assigned are left in place.
                    accountManagerClass = Class.forName("android.accounts.AccountManager");
                    accountClass = Class.forName("android.accounts.Account");

                    syncAdapterTypeClass = Class.forName("android.content.SyncAdapterType");
                    contentResolverClass = Class.forName("android.content.ContentResolver");
                    accountManagerCallBackClass = Class.forName("android.accounts.AccountManagerCallback");

                    // Reached only after all five lookups succeed.
                    supported = true;
                } catch (ClassNotFoundException ex) {
                    supported = false;
                    Log.e(LOG_TAG, "isSupported: ", ex);
                }
            }
            else {
                supported = false;
            }
        }

        return supported;
    }

    public static boolean isRemovePeriodicSyncSupported() {
        // FROYO is API level 8. This check does not call isSupported and touches no cached state.
        return Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO;
    }
}
