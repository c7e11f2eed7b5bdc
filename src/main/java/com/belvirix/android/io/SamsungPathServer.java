/*
 * Configures InternalStoragePathServer with a fixed list of five candidate SD card paths, from
 * /sdcard/sd to /mnt/sdcard, handed to the super constructor.
 */
package com.belvirix.android.io;

import java.util.logging.Logger;

public class SamsungPathServer extends InternalStoragePathServer
{
    private static Logger logger = Logger.getLogger(SamsungPathServer.class.getName());
    private static final String[] EXTERNAL_SD_PROC_MOUNTS =
        {"/sdcard/sd",
         "/mnt/sdcard/external_sd",
         "/mnt/sdcard/external_sd2",
         "/mnt/sdcard/extStorages/SdCard",
         "/mnt/sdcard"};

    public SamsungPathServer()
    {
        super(EXTERNAL_SD_PROC_MOUNTS);
    }
}
