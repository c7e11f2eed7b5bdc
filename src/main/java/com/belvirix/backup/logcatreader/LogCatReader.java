/*
 * Builds a diagnostics text file for support: package name and version, device build fields, the
 * phone's accounts, then a one-shot dump of the system log. getLogCatFile does all the I/O and
 * calls dumpAccountInformation, which uses containsAccount to keep referenced accounts distinct.
 * Each call overwrites the same file in the external storage root, and every failure surfaces as
 * LogCatReaderException.
 */
package com.belvirix.backup.logcatreader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;

import com.belvirix.android.content.AccountData;
import com.belvirix.android.content.AccountManager;
import com.belvirix.android.content.ContentUriUtils;
import com.belvirix.android.content.CursorUtils;
import com.belvirix.android.content.DefaultContentResolver;
import com.belvirix.util.ActionUnary;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class LogCatReader {
	private static final String FILE_NAME = "sprite-diagnostics-log.txt";

	public File getLogCatFile(Context context) throws LogCatReaderException {
		BufferedReader bufferedReader = null;
		PrintWriter writer = null;
		String version = "Unknown";
		String program = "Unknown";

        PackageManager manager = context.getPackageManager();
        // A missing package record leaves both header values as Unknown rather than failing.
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            version = info.versionName;
            program = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        	// unknown name, fine.
        }

		try {
			// logcat with -d dumps the current buffer and exits, so readLine reaches end of
			// stream; -v time prefixes timestamps and *:* includes every tag at every priority.
			bufferedReader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec(
					new String[] { "logcat", "-v", "time", "-d", "*:*" }).getInputStream()));
			String line = null;

			File logCatFile = null;
			
			final String filePath;
			// Only a mounted external volume is accepted; otherwise the method fails before any
			// file is created, though the finally block still closes the logcat reader.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File root = Environment.getExternalStorageDirectory();
				filePath = root.getCanonicalPath();				
			} else {
				throw new LogCatReaderException("Need a storage card to write the log file to");
			}
				
			logCatFile = new File(filePath, FILE_NAME);  
			// false truncates any earlier report instead of appending.
			FileWriter fstream = new FileWriter(logCatFile, false);
			writer = new PrintWriter(new BufferedWriter(fstream));

			writer.println("Application: " + program);
			writer.println("Version: " + version);
			writer.println("Phone Make: " + Build.BRAND);
			writer.println("Phone Model: " + Build.MODEL);
			writer.println("Android Version: " + Build.VERSION.RELEASE);
			writer.println("Manufacturer: " + Build.MANUFACTURER);
			writer.println("Product: " + Build.PRODUCT);
			writer.println("Device: " + Build.DEVICE);

			StringWriter accountWriter = new StringWriter();
			PrintWriter accountPrintWriter = new PrintWriter(accountWriter);
			dumpAccountInformation(accountPrintWriter, context);
			// The account dump is also sent to the system log under the tag Accounts.
			Log.i("Accounts", accountWriter.toString());
			
			writer.println(accountWriter.toString());			
			
			writer.println();

			while ((line = bufferedReader.readLine()) != null) {
				writer.println(line);
			}

			return logCatFile;
		} catch (IOException e) {
			throw new LogCatReaderException("Error reading logcat.", e);
		} finally {
			// The writer is closed only inside this check, before the reader, so buffered output
			// is flushed to the file. A close failure replaces any return value with
			// LogCatReaderException.
			if (bufferedReader != null) {
				try {
					if (writer != null) {
						writer.close();
					}
					
					bufferedReader.close();
				} catch (IOException e) {
					throw new LogCatReaderException("Failed to close logcat file.", e);
				}
			}
		}
	}
	
	/**
	 * Writes device accounts with their sync adapter details, then the distinct name and type
	 * pairs found on raw contact rows. Where the account API is unsupported, a single line without
	 * a line break is written.
	 */
	private void dumpAccountInformation(final PrintWriter writer, Context context) throws IOException {
		if(!AccountManager.isSupported()) {
			writer.write("Accounts: Not Supported");
		} else {
			Set<AccountData> accounts = AccountManager.getAccounts(context);
			
			writer.println("Accounts: ");
			for(AccountData account: accounts) {
				writer.println("   Account Name: " + account.getAccountName());
				writer.println("      Account Type: " + account.getAccountType());
				writer.println("      IsSyncable: " + account.getIsSyncable());
				if(account.getSyncAdapter() != null) {
					writer.println("      Sync Authority: " + account.getSyncAdapter().getAuthority());
					writer.println("      Sync SupportsUpload: " + account.getSyncAdapter().isSupportsUploading());
					writer.println("      Sync UserVisible: " + account.getSyncAdapter().isUserVisible());
					writer.println("      Sync IsKey: " + account.getSyncAdapter().isKey());
				}
			}						
			writer.println("Referenced Accounts:");
			
			final List<AccountData> referencedAccounts = new LinkedList<AccountData>();
			// Visits every raw contact row; null names or types become (Empty), so e.g. rows (a,
			// t), (a, t), (null, t) yield two entries: a/t and (Empty)/t.
			ContentUriUtils.forEach(new DefaultContentResolver(context.getContentResolver()),
					ContactsContract.RawContacts.CONTENT_URI, new ActionUnary<Cursor>() {
				@Override
				public void execute(Cursor cursor) {
					String accountName = CursorUtils.getStringValue(cursor, "account_name");
					String accountType = CursorUtils.getStringValue(cursor, "account_type");
					
					if(accountName == null) {
						accountName = "(Empty)";
					}
					
					if(accountType == null) {
						accountType = "(Empty)";
					}
					
					if(!containsAccount(referencedAccounts, accountType, accountName))
					{
						// Only name and type of these entries are printed below.
						AccountData account = new AccountData(accountName, accountType, -1, null);
						referencedAccounts.add(account);
					}					
				}
			});
			
			for(AccountData account: referencedAccounts) {
				writer.println("   Account Name: " + account.getAccountName());
				writer.println("      Account Type: " + account.getAccountType());
			}
		}
	}
	
	/**
	 * Linear scan matching both type and name; relies on neither being null, which the callback
	 * ensures by substituting (Empty).
	 */
	private boolean containsAccount(List<AccountData> accounts, String type, String name) {
		for(AccountData account: accounts) {
			if(account.getAccountType().equals(type) && account.getAccountName().equals(name)) {
				return true;
			}
		}
		
		return false;
	}	
}
