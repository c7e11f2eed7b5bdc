/*
 * Answers storage questions by delegating to a StoragePathService obtained from
 * StoragePathServiceFactory, which is created on first need and then reused. A storage counts as
 * available only when the service reports MountState.MOUNTED. Only the application data directory
 * is resolved locally, from the package's ApplicationInfo.
 */
package com.belvirix.android.io;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.belvirix.android.storage.MountState;
import com.belvirix.android.storage.StoragePathService;
import com.belvirix.android.storage.StoragePathServiceFactory;

import java.io.File;

/**
 * The default instance of IPathServer.
 *
 */
public class StoragePathServicePathServer  implements IPathServer 
{
    /**
     * Null until getStoragePathService first runs.
     */
    private StoragePathService storagePathService;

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

        file = new File(info.dataDir);

        return file;
    }

    @Override
    public File getSdCardDirectory(Context context) 
    {
        return getStoragePathService(context).getSdCardDirectory(context);
    }

    @Override
    public boolean isSdCardAvailable(Context context) 
    {
        // Any state other than MountState.MOUNTED gives false.
        return getStoragePathService(context).getSdCardState(context).equals(MountState.MOUNTED);
    }

    @Override
    public File getInternalStorageDirectory(Context context) 
    {
        return getStoragePathService(context).getInternalStorageDirectory(context);
    }

    @Override
    public boolean isInternalStorageAvailable(Context context) 
    {
        return getStoragePathService(context).getInternalStorageState(context).equals(MountState.MOUNTED);
    }
    
    /**
     * The Context of the first call builds the service; later calls reuse it whatever Context they
     * pass.
     */
    private StoragePathService getStoragePathService(Context context)
    {
        if (storagePathService == null)
        {
            storagePathService = StoragePathServiceFactory.getStoragePathService(context);
        }
        
        return storagePathService;
    }
}
