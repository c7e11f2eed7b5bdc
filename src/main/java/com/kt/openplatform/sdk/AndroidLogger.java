package com.kt.openplatform.sdk;

import android.util.Log;

import com.kt.openplatform.sdk.util.SdkLogger;

/**
 * Sends SDK log calls to android.util.Log under one fixed tag, turning each object into text with
 * String.valueOf so null prints as "null".
 */
public class AndroidLogger implements SdkLogger {
    private static final String TAG = "KTOpenApi";
    private boolean isDebug = true;

    @Override
    public void info(Object obj) {
        Log.i(TAG,String.valueOf(obj));
    }

    @Override
    public void debug(Object obj) {
        // isDebug starts true and no shown code changes it, so debug messages are always logged.
        if(isDebug) Log.d(TAG,String.valueOf(obj));
    }

    @Override
    public void error(Object obj) {
        Log.e(TAG,String.valueOf(obj));
    }

    @Override
    public void error(Object obj, Throwable exception) {
        Log.e(TAG,String.valueOf(obj),exception);
    }
}
