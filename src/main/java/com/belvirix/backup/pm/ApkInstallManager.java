/*
 * Contract for installing APK files, notifying registered handlers as each one finishes, and
 * answering whether a package is installed or pending and how many are.
 */
package com.belvirix.backup.pm;

import android.content.Context;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

public interface ApkInstallManager {

    void reset(Context context);

    boolean allApksInstalled();

    void installApk(String packageName, File apkFile)
            throws InvocationTargetException, IllegalAccessException;

    void registerHandler(InstallCompleteHandler onInstallApkHandler);

    boolean isPackageInstalledOrInstalling(String packageName);

    long getInstalledApkCount();

    int getTotalApksInstalledCount();
}
