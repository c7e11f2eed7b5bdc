package com.belvirix.backup.engine.reboot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver run after boot.  Starts the service that carries out the actions
 * pending after reboot.
 */
public class RebootActionsPostBootReceiver extends BroadcastReceiver {
    private static final String TAG = RebootActionsPostBootReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "RebootActionsReceiver starting service " + RebootActionsService.class.getSimpleName());
        // Only starts the service. The service disables this receiver after handling pending
        // actions, so later boots do nothing.
        context.startService(new Intent(context, RebootActionsService.class));
    }
}
