package com.belvirix.android.io;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Logger;

/**
 * IPathServer based on the environment's external storage.
 *
 */
public class PathServer  implements IPathServer
{
    /**
     * Resolved once and shared by every instance, including subclasses, so whichever instance
     * resolves it first fixes the choice for all later calls.
     */
    static Method isExternalStorageRemovableMethod = null;
    private final Logger logger = Logger.getLogger(PathServer.class.getSimpleName());

    @Override
    public File getDeviceDataDirectory(Context context)
    {
        File file;

        PackageManager manager = context.getPackageManager();
        ApplicationInfo info;

        try
        {
            // Flags 0 asks for no optional metadata; only dataDir is read from the result.
            info = manager.getApplicationInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Should not happen because the package information should be available for the package under Context.getPackageName()
            throw new IllegalStateException("Context.getPackageName() returned non-existant package!");
        }

        file = new File(info.dataDir);

        return file;
    }

    @Override
    public File getSdCardDirectory(Context context)
    {
        File sdCard = null;

        // Null whenever external storage is not removable; the same test decides
        // getInternalStorageDirectory, so external storage is reported as either SD card or
        // internal storage, never both.
        if (isExternalStorageRemovable())
        {
            sdCard = Environment.getExternalStorageDirectory();
        }

        return sdCard;
    }

    @Override
    public boolean isSdCardAvailable(Context context)
    {
        boolean result = false;

        //  Environment.getExternalStorageDirectory() is the SD card only when external storage is removable,
        if (isExternalStorageRemovable())
        {
            //  The SD card is considered to be mounted when the environment's external storage state is "mounted".
            String state = Environment.getExternalStorageState();

            result = state.equals(Environment.MEDIA_MOUNTED);
        }

        return result;
    }

    @Override
    public File getInternalStorageDirectory(Context context)
    {
        File dir = null;

        //  If we don't have a removable external storage then Environment.getExternalStorageDirectory() is the
        //  directory to use,
        if (!isExternalStorageRemovable())
        {
            // Null when external storage is removable, because it is then treated as the SD card.
            dir = Environment.getExternalStorageDirectory();
        }

        return dir;
    }

    @Override
    public boolean isInternalStorageAvailable(Context context)
    {
        boolean result = false;

        //  If we don't have a removable external storage then Environment.getExternalStorageDirectory() is the
        //  internal storage,
        if (!isExternalStorageRemovable())
        {
            //  Environment.getExternalStorageDirectory() is considered to be mounted when the environment's
            //  external storage state is "mounted".
            String state = Environment.getExternalStorageState();

            result = state.equals(Environment.MEDIA_MOUNTED);
        }

        return result;
    }

    /**
     * Resolves the Method on first call and caches it. Where Environment has no
     * isExternalStorageRemovable, unsupportedExternalStorageRemovable is used instead, so such
     * devices are treated as having removable storage. Failures while invoking are rethrown as
     * IllegalStateException.
     */
    protected boolean isExternalStorageRemovable()
    {
        //  Try to find the static method isExternalStorageRemovable() for the Environment class,
        if (isExternalStorageRemovableMethod==null)
        {
            try
            {
                isExternalStorageRemovableMethod  = getIsExternalStorageRemovableMethod();

                logger.info("SDK supports Environment.isExternalStorageRemovable()");
            }
            catch (NoSuchMethodException e)
            {
                isExternalStorageRemovableMethod = null;
            }

            // The SDK has no Environment.isExternalStorageRemovable(), fall back to the default
            if (isExternalStorageRemovableMethod==null)
            {
                try
                {
                    // The fallback must stay public and static: getMethod only finds public
                    // methods, and it is invoked with a null receiver.
                    isExternalStorageRemovableMethod = getClass().getMethod("unsupportedExternalStorageRemovable", (Class[])null);

                    logger.info("SDK doesn't support Environment.isExternalStorageRemovable()");
                }
                catch (NoSuchMethodException e)
                {
                    // Will never happen unless this method signature has changed
                    throw new IllegalStateException("Cannot find default isExternalStorageRemovable()", e);
                }
            }
        }

        //  Try to invoke the isExternalStorageRemovable() method,
        try
        {
            // A null receiver works only because both candidates are static; the Boolean result is
            // unboxed on return.
            return (Boolean) isExternalStorageRemovableMethod.invoke(null, (Object[])null);
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException("Cannot invoke isExternalStorageRemovableMethod", e);
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalStateException("Cannot invoke isExternalStorageRemovableMethod", e);
        }
    }

    /**
     * Always returns true.
     * @return true
     */
    public static boolean unsupportedExternalStorageRemovable()
    {
        return true;
    }

    /**
     * Overriden by subclasses to load a method that can be used to call Environment.isExternalStorageRemovable().
     * The base implementation attempts to load that of the current SDK.
     *
     * @return {@link Method} for Environment.isExternalStorageRemovable()
     *
     * @throws NoSuchMethodException Thrown when the method is not defined by the SDK.
     */
    protected Method getIsExternalStorageRemovableMethod()
            throws NoSuchMethodException
    {
        // Overrides must return a static, no-argument method returning boolean, since it is
        // invoked with no receiver and its result is cast to Boolean.
        return Environment.class.getMethod("isExternalStorageRemovable", (Class[])null);
    }
}
