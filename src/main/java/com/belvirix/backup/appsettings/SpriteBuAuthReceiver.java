/*
 * Handles two broadcasts. An ERROR broadcast posts a notification carrying the message it
 * received. An AUTH broadcast compares its token with the static validToken set through
 * setValidToken. Any other action is only logged. The ALLOW or DENY verdict and the socket path
 * are handed to SpriteBuAuthService, which writes the answer to the socket, so the receiver itself
 * never touches the socket.
 */
package com.belvirix.backup.appsettings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.logging.Logger;

public class SpriteBuAuthReceiver extends BroadcastReceiver {
    private static final Logger logger = Logger.getLogger(SpriteBuAuthReceiver.class.getSimpleName());

    private static final int NOTIFICATION_ID = 101;

    public static final String EXTRA_AUTH_TOKEN = "auth_token";
    public static final String EXTRA_SOCKET = "socket";
    public static final String EXTRA_MESSAGE = "message";

    public static final String ALLOW_CODE = "ALLOW";
    public static final String DENY_CODE = "DENY";

    /**
     * Static, so it is shared process-wide. It stays null until setValidToken runs, and while it
     * is null, String.equals matches no token.
     */
    private static String validToken = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.belvirix.backup.spritebu.ERROR")) {
            final String msg = intent.getStringExtra(EXTRA_MESSAGE);

            logger.severe("{spritebu} spritebu is incorrectly installed: "+ msg);

            NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification(android.R.drawable.stat_notify_error,
                    "Sprite Backup Installation Error", System.currentTimeMillis());
            Intent notificationIntent = new Intent();
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            notification.setLatestEventInfo(context, "Sprite Backup Installation Error",
                    "spritebu installed incorrectly:\n" + msg, contentIntent);

            // The fixed id makes repeated errors replace the same notification instead of stacking
            // up new ones.
            mManager.notify(NOTIFICATION_ID, notification);
        }
        else if (intent.getAction().equals("com.belvirix.backup.spritebu.AUTH")) {
            // Extract relevant data
            final String authToken = intent.getStringExtra(EXTRA_AUTH_TOKEN);
            final String socketPath = intent.getStringExtra(EXTRA_SOCKET);

            logger.finest("{spritebu} Auth Intent:");
            // Logs only whether a token is present, never its value.
            logger.finest("{spritebu}   authToken : "+ (authToken != null ? "<present>" : null));
            logger.finest("{spritebu}   socketPath: "+ socketPath);

            // Check the authToken

            if (authToken.equals(validToken)) {
                // ALLOW is sent only on an exact match. A mismatched token gets DENY, so the
                // process waiting on the socket still receives an answer.
                sendResult(context, ALLOW_CODE, socketPath);
            }
            else {
                sendResult(context, DENY_CODE, socketPath);
            }
        }
        else {
            logger.severe("{spritebu} Unhandled intent: "+ intent);
        }
    }

    /**
     * Starts SpriteBuAuthService with an explicit intent, so the socket write runs on the
     * service's worker thread rather than in onReceive.
     */
    protected void sendResult(final Context context, final String resultCode, final String socketPath) {
        final Intent intent = new Intent(context, SpriteBuAuthService.class);

        intent.putExtra(SpriteBuAuthService.EXTRA_RESULT_CODE, resultCode);
        intent.putExtra(SpriteBuAuthService.EXTRA_SOCKET_PATH, socketPath);

        context.startService(intent);
    }

    /**
     * Every later AUTH broadcast is checked against this token; passing null makes all of them
     * receive DENY.
     */
    public static void setValidToken(String token) {
        validToken = token;
    }
}
