/*
 * Prints a short diagnostic summary of the running app, its process UID, the device and the
 * Android release to a caller-supplied Printer, one labelled line at a time. diagnostics stores
 * the printer in a field, then calls the four print steps in a fixed order. Every line goes
 * through println, which prepends the prefix given at construction.
 */
package com.belvirix.android.diagnostics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Printer;

import com.belvirix.android.os.PackageInformation;

import java.lang.reflect.Field;

public class ApplicationDiagnostics {

	private String prefix;
	/**
	 * Assigned on each diagnostics call. println dereferences it, so no print step may run before
	 * diagnostics has set it.
	 */
	Printer printer;

	public ApplicationDiagnostics(String prefix) {
		this.prefix = prefix;
	}
	
	public void diagnostics(Context context, Printer printer) {
		if(context == null) {
			throw new IllegalArgumentException("context cannot be null");
		}
		
		if(printer == null) {
			throw new IllegalArgumentException("printer cannot be null");
		}	
		
		this.printer = printer;
		
		printApplicationInfo(context);
		printProcessInfo();
		printDeviceInfo();
		printAndroidInfo();
	}
	
	private void printApplicationInfo(Context context) {
		println("Application: " + context.getPackageName());
		println("Version: " + PackageInformation.getVersionFromPackageName(context, context.getPackageName()));
		// FLAG_DEBUGGABLE is a single bit in flags, so masking it and comparing with zero yields
		// true or false.
		println("Debuggable: " + ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
	}

	private void printProcessInfo() {
		println("UID: " + getUidName(android.os.Process.myUid()) + " (" + android.os.Process.myUid() + ")");		
	}

	private void printDeviceInfo() {
		println("Phone Make: "  + android.os.Build.BRAND);
        println("Phone Model: " + android.os.Build.MODEL);
        println("Device: "  + android.os.Build.DEVICE);
        println("Product: " + android.os.Build.PRODUCT);
        
        // Looked up by reflection so that a missing MANUFACTURER field lands in the catch and
        // prints the not-available line instead of failing.
        try {
			Field field = android.os.Build.class.getField("MANUFACTURER");
			if(field != null) {
				println("Manufacturer: " + field.get(null));
			} else {
				println("Manufacturer: " + "Not available for SDK " + android.os.Build.VERSION.RELEASE);
			}
		} catch (Exception e) {
			println("Manufacturer: " + "Not available for SDK " + android.os.Build.VERSION.RELEASE);
		}
	}
	
	private void printAndroidInfo() {
		println("Android Version: " + android.os.Build.VERSION.RELEASE);
        println("Android SDK: " + android.os.Build.VERSION.SDK);
        println("Android Platform: " + android.os.Build.VERSION.CODENAME);			
	}

	/**
	 * Maps the system and phone UIDs to fixed names. Any UID from FIRST_APPLICATION_UID (10000) to
	 * 99999 becomes app_ plus its offset, so 10057 gives app_57; anything else is Unknown.
	 */
	private String getUidName(int uid) {
        String uidName;

        switch (uid) {
		case android.os.Process.SYSTEM_UID:
			uidName = "system";
			break;

		case android.os.Process.PHONE_UID:
			uidName = "radio";
			break;

		default:
			// application uids start at 10000
			if (uid >= android.os.Process.FIRST_APPLICATION_UID && uid <= 99999) {
				uidName = "app_" + (uid - android.os.Process.FIRST_APPLICATION_UID);
			} else {
				uidName = "Unknown";
			}
		break;
		}

        return uidName;
    }
	
	protected void println(String line) {
		printer.println(prefix + line);
	}
}
