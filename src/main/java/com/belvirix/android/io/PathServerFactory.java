/*
 * Picks one IPathServer for the device and caches it in a static field, so the brand and model
 * checks run only on the first getPathServer call. LG models matched by Models.isModel get a
 * StaticPathServer with fixed paths. Alcatel devices that report a swapped SD card while external
 * storage is removable also get one. Every other device, Samsung included, gets a
 * StoragePathServicePathServer. The choice does not change afterwards while the class stays
 * loaded.
 */
package com.belvirix.android.io;

import android.os.Build;
import android.os.Environment;
import android.os.SystemProperties;

import com.belvirix.android.os.Models;
import com.belvirix.collections.Sets;

import java.io.File;
import java.util.Set;
import java.util.logging.Logger;

public class PathServerFactory
{
    private final static Logger logger = Logger.getLogger(PathServerFactory.class.getSimpleName());

    /**
     * Null until the first getPathServer call. Once set it is returned unchanged, even if later
     * calls would see other Build values.
     */
    private static IPathServer pathServer = null;

    private final static String[] CAYMAN_CX2_MODELS_ARRAY = new String[] {
        "LG-F120S",
        "LG-F120K",
        "LG-F120L",
        "LG-P720",
        "LG-SU870",
    };

    private final static Set<String> CAYMAN_CX2_MODELS = Sets.newHashSet(CAYMAN_CX2_MODELS_ARRAY);

    private final static String[] BATMAN_MODELS_ARRAY = new String[] {
        "LG-F100S",
        "LG-F100L"
    };

    private final static Set<String> BATMAN_MODELS = Sets.newHashSet(BATMAN_MODELS_ARRAY);

    /**
     * True only when the system property "sys.sdcard.swap" is exactly "1"; a missing or different
     * value gives false.
     */
    private static boolean isAlcatelSDSwapModel()
    {
        String sdcardSwapProperty = SystemProperties.get("sys.sdcard.swap");
        if (sdcardSwapProperty != null && sdcardSwapProperty.equals("1"))
            return true;
        return false;
    }

    public static IPathServer getPathServer()
    {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;

        if (pathServer == null)
        {
            logger.fine("Creating path server for BRAND = " + brand + ", MANUFACTURER = " + manufacturer);

            // The brand is matched ignoring case, so "lge" and "LGE" both take this branch; the
            // manufacturer is not consulted for LG.
            if (brand.equalsIgnoreCase("LGE"))
            {
                // Some LG models need fixed storage paths.
                logger.finest("LG Device Detected");

                if (Models.isModel(Models.Lg.CAYMAN) || Models.isModel(Models.Lg.CX2))
                {
                    // Internal storage is /mnt/sdcard and the SD card is /mnt/sdcard/_ExternalSD.
                    // Because isApiMount is false, SD card availability is decided by scanning the
                    // mount list for that exact path rather than by the Environment state.
                    pathServer = new StaticPathServer(new StaticPathServer.StorageInfo(new File("/mnt/sdcard"), false), new StaticPathServer.StorageInfo(new File("/mnt/sdcard/_ExternalSD"), false));
                }
                else if (Models.isModel(Models.Lg.BATMAN))
                {
                    // No SD card is configured, so getSdCardDirectory returns null and
                    // isSdCardAvailable returns false.
                    pathServer = new StaticPathServer(new StaticPathServer.StorageInfo(new File("/mnt/sdcard"), false), null);
                }
                else
                {
                    // LG models not listed above fall back to the service-based path server.
                    pathServer = new StoragePathServicePathServer();
                }
            }
            else if (brand.equalsIgnoreCase("Samsung") || manufacturer.equalsIgnoreCase("Samsung"))
            {
                // Samsung devices with the google brand are logged separately but use the same path server
                if (!brand.equals("google"))
                {
                    logger.finest("Samsung Device Detected");

                    pathServer = new StoragePathServicePathServer();
                }
                else
                {
                    logger.finest("Samsung device, but google brand using default path server");

                    pathServer = new StoragePathServicePathServer();
                }
            }
            else if (brand.equalsIgnoreCase("TCT") || manufacturer.equalsIgnoreCase("TCT"))
            {
                // Alcatel devices may swap the SD card and internal storage mount points
                if (isAlcatelSDSwapModel() && Environment.isExternalStorageRemovable())
                    pathServer = new StaticPathServer(new StaticPathServer.StorageInfo(new File("/mnt/sdcard2"), false), new StaticPathServer.StorageInfo(new File("/mnt/sdcard"), false));
                else
                    pathServer = new StoragePathServicePathServer();
            }
            else
            {
                // Reached for any device whose brand and manufacturer are neither LGE, Samsung nor
                // TCT.
                logger.finest("Using default path server");
                pathServer = new StoragePathServicePathServer();
            }
        }

        return pathServer;
    }
}
