/*
 * Installs APKs through InstallManager while capping how many may be pending at once. installApk
 * registers the package in a map, raises a pending count and starts the install. The observer
 * callback lowers the count, records the result and runs every handler. A caller that finds the
 * cap reached waits on a condition under the same lock, and the decrement signals it. reset must
 * run before installApk because the InstallManager is only created there.
 */
package com.belvirix.backup.pm;

import android.content.Context;

import com.belvirix.android.os.InstallManager;
import com.belvirix.android.os.OnInstalledPackage;
import com.belvirix.collections.Lists;
import com.belvirix.collections.Maps;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class ApkInstallManagerConcurrent implements ApkInstallManager {

    /**
     * With a limit of 1, each installApk call waits until the previous install reports back or the
     * wait gives up; a limit of -1 skips waiting entirely.
     */
    private static final int CONCURRENT_INSTALLS_LIMIT = 1;
    private static final Logger logger = Logger.getLogger(ApkInstallManagerConcurrent.class.getName());
    private InstallManager installManager;
    private Map<String, ApkInfo> apksToInstall;
    private List<InstallCompleteHandler> handlers;
    private int installedApkCount;
    private int remainingApkInstallsCount;
    /**
     * A registered package completes normally. A null name only lowers the pending count, so no
     * result is recorded and no handler runs. An unregistered name is just logged along with the
     * pending list.
     */
    private OnInstalledPackage packageInstallObserver = new OnInstalledPackage() {
        public void packageInstalled(String packageName, int returnCode) {

            logger.finest("{ApkInstall} Install result " + returnCode + " for " + packageName);

            if (apksToInstall.containsKey(packageName)) {

                logger.info("{ApkInstall} Package " + packageName + " is now installed (" + remainingApkInstallsCount + " pending)");
                onInstallComplete(packageName, returnCode);

            } else if(packageName == null) {
                apkInstalled();
            } else {
                logger.info("{ApkInstall} Package " + packageName + " is not registered for install");

                logger.info("{ApkInstall} Pending:");
                for(String pn : apksToInstall.keySet()) {
                    logger.warning("   {ApkInstall} " + pn);
                }
            }
        }
    };
    private int concurrentInstallsLimit = CONCURRENT_INSTALLS_LIMIT;
    private final Lock limitLock = new ReentrantLock();
    private final Condition canInstall = limitLock.newCondition();

    public ApkInstallManagerConcurrent() {
        init();
    }

    /**
     * Discards all registered packages, handlers and counts, then creates the InstallManager that
     * installApk needs.
     */
    public void reset(Context context) {
        init();
        installManager = new InstallManager(context);
    }

    private void init() {
        apksToInstall = Maps.newHashMap();
        handlers = Lists.newArrayList();

        remainingApkInstallsCount = 0;
        installedApkCount = 0;
    }

    /**
     * limitLock is held throughout. The await inside checkAndWaitPendingInstalls releases it, so
     * apkInstalled can take it to decrement and signal. If the wait was interrupted, the package
     * is neither registered nor installed.
     */
    public void installApk(String packageName, File apkFile) throws InvocationTargetException, IllegalAccessException {
        limitLock.lock();
        try {
            if(concurrentInstallsLimit != -1) {
                checkAndWaitPendingInstalls();
                if(Thread.currentThread().isInterrupted()) {
                    return;
                }
            }

            apksToInstall.put(packageName, new ApkInfo(packageName, apkFile));
            remainingApkInstallsCount++;

            logger.info("{ApkInstall} Added " + packageName + " to APK install watcher (" + remainingApkInstallsCount + " pending)");

            installManager.installPackage(apkFile, 0, packageInstallObserver);
        }
        finally {
            limitLock.unlock();
        }
    }

    /**
     * Waits in 5-second slices while the pending count is at or above the limit. noChangeCount is
     * never reset within a call, so the third wait that ends with an unchanged count lets the
     * install proceed anyway. Example: limit 1, one pending, no callback gives three timed-out
     * waits, about 15 seconds, then a break.
     */
    private void checkAndWaitPendingInstalls() {
        int noChangeCount = 0;

        while(remainingApkInstallsCount >= concurrentInstallsLimit) {
            try {
                int lastRemainingCount = remainingApkInstallsCount;
                logger.finest("{ApkInstall} " + remainingApkInstallsCount + " pending installs pausing...");
                canInstall.await(5, TimeUnit.SECONDS);

                if(lastRemainingCount == remainingApkInstallsCount) {
                    noChangeCount++;
                }

                if(noChangeCount == 3) {
                    logger.warning("{ApkInstall} Pending installs count hasn't changed installing anyway. Pending installs: ");

                    for(String packageName : apksToInstall.keySet()) {
                        logger.warning("    {ApkInstall} " + packageName);
                    }
                    break;
                }
            }
            catch(InterruptedException ex) {
                logger.warning("canInstall condition interrupted");
                // Restores the interrupt flag so that installApk sees it and returns without
                // installing.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void registerHandler(InstallCompleteHandler handler) {
        handlers.add(handler);
    }

    /**
     * Relies on the observer having checked that the package is in the map. The pending count
     * drops and a waiter is signalled before the handlers run.
     */
    protected void onInstallComplete(String packageName, int result) {
        ApkInfo info = apksToInstall.get(packageName);
        info.setInstallResult(result);

        apkInstalled();

        for(InstallCompleteHandler handler : handlers)
            handler.onInstallComplete(info);
    }

    /**
     * Signals one waiting installApk once the count falls below the limit, for example from 1
     * pending to 0 with limit 1. installedApkCount is updated after the lock is released.
     */
    private void apkInstalled() {
        limitLock.lock();
        try {
            remainingApkInstallsCount--;

            if(concurrentInstallsLimit != -1 && remainingApkInstallsCount < concurrentInstallsLimit) {
                logger.warning("{ApkInstall} Pending installs dropped below threshold signalling install");
                canInstall.signal();
            }
        }
        finally {
            limitLock.unlock();
        }
        installedApkCount++;
    }

    public boolean isPackageInstalledOrInstalling(String packageName) {
        return apksToInstall.containsKey(packageName);
    }

    public long getInstalledApkCount() {
        return installedApkCount;
    }

    public int getRemainingApkInstallsCount() {
        return remainingApkInstallsCount;
    }

    /**
     * Counts every package registered since reset, finished or not, since entries are never
     * removed from the map.
     */
    public int getTotalApksInstalledCount() {
        return apksToInstall.size();
    }

    public boolean allApksInstalled() {
        return remainingApkInstallsCount==0;
    }
}
