/*
 * Installs APKs one at a time through InstallManager, tracking the single in-flight install in
 * installingApk. installApk waits on a condition while an earlier install is unfinished, then
 * stores the new ApkInfo and starts it. The observer callback, under the same lock, records the
 * result and runs the handlers. It then records the package, clears the slot and signals a waiting
 * caller. reset must precede installApk since it creates the InstallManager.
 */
package com.belvirix.backup.pm;

import android.content.Context;

import com.belvirix.android.os.InstallManager;
import com.belvirix.android.os.OnInstalledPackage;
import com.belvirix.collections.Lists;
import com.belvirix.collections.Sets;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class ApkInstallManagerSerialized implements ApkInstallManager {

    private static final int RETRY_COUNT_LIMIT = 5;
    private static final int RETRY_TIMEOUT_SECS = 5;
    private static final Logger logger = Logger.getLogger(ApkInstallManagerSerialized.class.getName());
    private InstallManager installManager;
    private ApkInfo installingApk;
    private List<InstallCompleteHandler> handlers;
    private Set<String> installedPackages;
    private OnInstalledPackage packageInstallObserver = new OnInstalledPackage() {
        public void packageInstalled(String packageName, int returnCode) {

            logger.finest("{ApkInstall} Install result " + returnCode + " for " + packageName);

            installLock.lock();
            try {
            if(installingApk!=null) {

                // A null package name is taken as the result for whichever APK is in flight. A
                // different name is ignored and leaves the slot occupied.
                if (packageName == null || packageName.equals(installingApk.getPackageName())) {
                    installingApk.setInstallResult(returnCode);

                    onInstallComplete(installingApk);

                    // apkInstalled takes installLock again, which works because a ReentrantLock
                    // lets the callback's thread re-enter it.
                    apkInstalled();
                } else {
                    logger.info("{ApkInstall} Package " + packageName + " does not match pending install " + installingApk.getPackageName());
                }
            } else {
                logger.finest("{ApkInstall} No pending installs");
            }
            }
            finally {
                installLock.unlock();
            }
        }
    };
    private final Lock installLock = new ReentrantLock();
    private final Condition pendingInstall = installLock.newCondition();

    public ApkInstallManagerSerialized() {
        init();
    }

    public void reset(Context context) {
        init();
        installManager = new InstallManager(context);
    }

    private void init() {
        handlers = Lists.newArrayList();
        installedPackages = Sets.newHashSet();
    }

    /**
     * The lock is held across the wait. await releases it so the observer can clear the slot and
     * signal.
     */
    public void installApk(String packageName, File apkFile) throws InvocationTargetException, IllegalAccessException {
        installLock.lock();
        try {
            if(isInstallPending()) {
                checkAndWaitPendingInstalls();
            }

            installingApk = new ApkInfo(packageName, apkFile);

            logger.info("{ApkInstall} Added " + packageName + " to APK install watcher");

            installManager.installPackage(apkFile, 0, packageInstallObserver);
        }
        finally {
            installLock.unlock();
        }
    }

    /**
     * Allows up to five 5-second waits. If the install is still in flight after the fifth, it is
     * completed with result -99999, which runs the handlers and clears the slot so the next
     * install can start. An interrupted wait skips the retry increment, so it does not count
     * toward the limit.
     */
    private void checkAndWaitPendingInstalls() {
        int retryCount = 0;

        while(isInstallPending()) {
            try {
                logger.finest("{ApkInstall} " + installingApk.getPackageName() + " still installing, pausing...");
                pendingInstall.await(RETRY_TIMEOUT_SECS, TimeUnit.SECONDS);
                if(++retryCount == RETRY_COUNT_LIMIT) {
                    logger.warning("{ApkInstall} Install still pending after " + retryCount + " retries, ignoring");
                    installingApk.setInstallResult(-99999);

                    onInstallComplete(installingApk);
                    break;
                }
            }
            catch(InterruptedException ex) {
                logger.warning("canInstall condition interrupted");
            }
        }
    }

    public void registerHandler(InstallCompleteHandler handler) {
        handlers.add(handler);
    }

    /**
     * Handlers see the ApkInfo before the package joins installedPackages and the slot is cleared.
     * During a handler, isPackageInstalledOrInstalling is therefore still true through
     * installingApk.
     */
    protected void onInstallComplete(ApkInfo info) {

        for(InstallCompleteHandler handler : handlers) {
            handler.onInstallComplete(info);
        }

        logger.finest("Ran completion handlers for package " + info.getPackageName());

        installedPackages.add(info.getPackageName());
        installingApk = null;
    }

    private void apkInstalled() {
        installLock.lock();
        try {
            logger.warning("{ApkInstall} Pending install complete signalling paused installs");
            pendingInstall.signal();
        }
        finally {
            installLock.unlock();
        }
    }

    public boolean allApksInstalled() {
        return !isInstallPending();
    }

    public boolean isPackageInstalledOrInstalling(String packageName) {
        return installedPackages.contains(packageName) || (installingApk!=null && installingApk.getPackageName().equals(packageName));
    }

    /**
     * Completed packages plus one for the install in flight, if there is one.
     */
    public int getTotalApksInstalledCount() {
        return installedPackages.size()+(installingApk!=null?1:0);
    }

    public long getInstalledApkCount() {
        return installedPackages.size();
    }

    private boolean isInstallPending() {
        return installingApk!=null;
    }
}
