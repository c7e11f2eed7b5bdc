/*
 * An IntentService that writes the result code sent by SpriteBuAuthReceiver to a Unix-domain
 * socket at the given filesystem path, then closes the socket. IntentService handles intents one
 * at a time on a worker thread, so the blocking socket calls stay off the main thread.
 */
package com.belvirix.backup.appsettings;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpriteBuAuthService extends IntentService {
    private static final Logger logger = Logger.getLogger(SpriteBuAuthService.class.getSimpleName());

    public static final String EXTRA_RESULT_CODE = "resultCode";
    public static final String EXTRA_SOCKET_PATH = "socketPath";

    public SpriteBuAuthService() {
        super(SpriteBuAuthService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored, and nothing is written to any socket.
        if (intent != null) {
            final String resultCode = intent.getStringExtra(EXTRA_RESULT_CODE);
            final String socketPath = intent.getStringExtra(EXTRA_SOCKET_PATH);

            sendResult(this, resultCode, socketPath);
        }
    }

    protected void sendResult(final Context context, final String resultCode, final String socketPath) {
        LocalSocket socket = null;
        try {
            socket = new LocalSocket();

            // The FILESYSTEM namespace makes socketPath a path on disk rather than a name in the
            // abstract socket namespace.
            socket.connect(new LocalSocketAddress(socketPath, LocalSocketAddress.Namespace.FILESYSTEM));

            if (socket != null) {
                OutputStream os = socket.getOutputStream();

                // The code is sent as raw UTF-8 bytes, for example the five bytes of "ALLOW", with
                // no newline or length prefix, and the stream is closed right after.
                final byte[] bytes = resultCode.getBytes("UTF-8");

                logger.finest("Sending result code "+ resultCode);

                os.write(bytes);
                os.flush();
                os.close();

                socket.close();
            }
        }
        catch (IOException ioe) {
            // A failure is only logged: nothing is retried and no other result is sent.
            logger.log(Level.SEVERE, "{spritebu} Failed to write to socket '"+ socketPath +"'", ioe);
        }
        finally {
            // Closes the socket on the error path as well.
            if (socket != null) {
                try {
                    socket.close();
                }
                catch (IOException ignored) {
                }
            }
        }
    }
}
