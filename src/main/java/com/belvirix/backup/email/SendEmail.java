/*
 * Reads the device log into a file through LogCatReader and opens a chooser for an ACTION_SEND
 * email that attaches it. A null context or address fails at once with EmailException, and a
 * log-reading failure is rethrown wrapped in one, so callers only need to catch that type.
 */
package com.belvirix.backup.email;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvirix.backup.logcatreader.LogCatReader;
import com.belvirix.backup.logcatreader.LogCatReaderException;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SendEmail {
    private static Logger logger = Logger.getLogger(SendEmail.class.getName());

    public void sendLogCatEmail(Context context, String address, String subject) throws EmailException {
        if (context == null) {
            throw new EmailException("Cannot send logcat email as context is null");
        }

        if (address == null) {
            throw new EmailException("Cannot send logcat email as address is null");
        }

        // A null subject is only logged; the email still goes out with a null subject extra.
        if (subject == null) {
            logger.log(Level.WARNING, "Cannot send logcat email as subject is null");
        }

        try {
            LogCatReader logCat = new LogCatReader();
            File logFile = logCat.getLogCatFile(context);

            // When the reader returns no file, nothing is sent and no error is raised, so the
            // caller sees success.
            if (logFile != null) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                emailIntent.setType("text/html");
                // EXTRA_EMAIL expects an array of recipients, so the single address goes into a
                // one-element array.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {address});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(logFile));

                context.startActivity(Intent.createChooser(emailIntent, "Failed to send logcat"));
            }
        } catch (LogCatReaderException e) {
            throw new EmailException(e);
        }
    }
}
