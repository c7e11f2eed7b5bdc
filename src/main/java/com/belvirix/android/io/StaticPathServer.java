/*
 * Serves storage paths fixed at construction instead of querying the system. Each of the two
 * StorageInfo values gives a directory and says whether its availability comes from the
 * Environment's external storage state or from a scan of MountManager.getMounts(). A null
 * StorageInfo means that storage does not exist, so its directory is null and it is reported
 * unavailable. The application data directory comes from the package manager's ApplicationInfo.
 */
package com.belvirix.android.io;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.logging.Logger;

public class StaticPathServer implements IPathServer 
{
    private StorageInfo internalStorage = null;
    private StorageInfo sdCardStorage = null;

    private final static Logger logger = Logger.getLogger(StaticPathServer.class.getSimpleName());
    
    /**
     * Either argument may be null; nothing is checked here.
     */
    public StaticPathServer(StorageInfo internalStorage, StorageInfo sdCardStorage)
    {
        this.internalStorage = internalStorage;
        this.sdCardStorage = sdCardStorage;
    }
    
    @Override
    public File getDeviceDataDirectory(Context context) 
    {
        File file;

        PackageManager manager = context.getPackageManager();
        ApplicationInfo info;

        try
        {
            info = manager.getApplicationInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Should not happen because the package information should be available for the package under Context.getPackageName()
            throw new IllegalStateException("Context.getPackageName() returned non-existent package!");
        }

        // dataDir is the application's private data directory taken from its installed
        // ApplicationInfo.
        file = new File(info.dataDir);

        return file;
    }

    @Override
    public File getSdCardDirectory(Context context) 
    {
        return (sdCardStorage != null ? sdCardStorage.getPath() : null);
    }

    @Override
    public boolean isSdCardAvailable(Context context) 
    {
        boolean result = false;

        if (sdCardStorage != null)
        {
            // When isApiMount is true the configured path is not compared at all; only the global
            // external storage state counts.
            if (sdCardStorage.isApiMount())
            {
                //  The SD card is considered to be mounted when the environment's external storage state is "mounted".
                String state = Environment.getExternalStorageState();
    
                result = state.equals(Environment.MEDIA_MOUNTED);
            }
            else
            {
                //  Otherwise the SD card is mounted when its path appears among the current mounts.
                for (MountInfo info : MountManager.getMounts())
                {
                    // Paths are compared as exact strings, so a configured /mnt/sdcard2 matches
                    // only a mount reported as "/mnt/sdcard2", not "/mnt/sdcard2/". The first
                    // match ends the scan.
                    if (info.getPath().equals(sdCardStorage.getPath().getAbsolutePath()))
                    {
                        logger.finest("Found matching mount " + info.getPath() + " sd card is mounted");
                        result = true;
                        break;
                    }
                }
            }
        }

        // Stays false when no SD card is configured or when no mount matched.
        return result;
    }

    @Override
    public File getInternalStorageDirectory(Context context) 
    {
        return (internalStorage != null ? internalStorage.getPath() : null);
    }

    @Override
    public boolean isInternalStorageAvailable(Context context)
    {
        //  For a static config we assume it's always available, else why would we config for it if it wasn't
        //  available?
        return internalStorage != null;
    }
    
    @Override
    public String toString() 
    {
        // A missing storage prints as "null", e.g. StaticPathServer{[/mnt/sdcard, null]} for a
        // server with no SD card.
        return "StaticPathServer{["+(internalStorage != null ? internalStorage.getPath() : "null") + ", "+(sdCardStorage != null ? sdCardStorage.getPath() : "null") + "]}";
    }
    
    /**
     * Pairs a storage directory with the flag that selects how its availability is tested. Both
     * fields are set once in the constructor and only read afterwards.
     */
    public static class StorageInfo
    {
        private File path;
        private boolean isApiMount;
        
        public StorageInfo(File path, boolean isApiMount)
        {
            this.path = path;
            this.isApiMount = isApiMount;
        }
        
        public File getPath() 
        {
            return path;
        }
        
        public boolean isApiMount() 
        {
            return isApiMount;
        }
    }
}
