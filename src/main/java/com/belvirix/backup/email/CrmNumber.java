/*
 * Shows a screen where the user types a reference number, then has SendEmail send a logcat email
 * to the support address, with "#" plus that number as the subject. Send failures are logged and
 * shown in one of two error dialogs, which the legacy showDialog mechanism builds through
 * onCreateDialog. Any failure while building the screen itself is logged and passed to
 * DisplayUnknownException instead of crashing the activity.
 */
package com.belvirix.backup.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvirix.backup.R;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CrmNumber extends Activity {
    private static Logger logger = Logger.getLogger(CrmNumber.class.getName());

    private static final int DIALOG_LOGCAT_ERROR = 1;
    private static final int DIALOG_LOGCAT_SD_ERROR = 2;

    private static final String SUPPORT_EMAIL_ADDRESS = "helpdesk@support.example";
    private static final String SUPPORT_EMAIL_SUBJECT = "Android Diagnostics";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.crm_number);

            final EditText number = (EditText) findViewById(R.id.crmNumber);
            Button next = (Button) findViewById(R.id.crmContinue);
            next.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A new SendEmail is made for each click; it holds no state between sends.
                    SendEmail sendEmail = new SendEmail();

                    try {
                        // A typed "12345" gives the subject "#12345", and an empty field gives
                        // just "#".
                        String crmNumber = "#" + number.getText().toString();

                        // Only an empty field matches here, and then the fixed diagnostics subject
                        // replaces the bare "#".
                        if (crmNumber.equals("#")) {
                            crmNumber = SUPPORT_EMAIL_SUBJECT;
                        }

                        sendEmail.sendLogCatEmail(CrmNumber.this, SUPPORT_EMAIL_ADDRESS, crmNumber);
                        // The activity closes only after sendLogCatEmail returns without throwing;
                        // on failure it stays open behind the error dialog.
                        finish();
                    } catch (EmailException e) {
                        logger.log(Level.SEVERE, "Error trying to send logcat email", e);

                        // An EmailException that wraps a LogCatReaderException takes its message
                        // from the cause's toString, so this test sees the cause's class name and
                        // text. Any message without the phrase gets the generic dialog.
                        if (e.getMessage().contains("storage card")) {
                            showDialog(DIALOG_LOGCAT_SD_ERROR);
                        } else {
                            showDialog(DIALOG_LOGCAT_ERROR);
                        }
                    }
                }
            });
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error creating screen", e);

            StackTraceElement[] stackTrace = e.getStackTrace();
            // With more than one frame, only the top frame's text is shown; otherwise the
            // exception's own string is shown.
            if(stackTrace != null && stackTrace.length > 1) {
                DisplayUnknownException.show(this, stackTrace[0].toString());
            } else {
                DisplayUnknownException.show(this, e.toString());
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null for an unknown id, which the default branch logs.
        AlertDialog dialog = null;

        // Both dialogs share this listener, whose OK button simply cancels the dialog.
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        };

        switch (id) {
        case DIALOG_LOGCAT_ERROR:
            AlertDialog.Builder logcatError = new AlertDialog.Builder(this);
            logcatError.setTitle(R.string.error_dialog_logcat_email_title);
            logcatError.setMessage(R.string.error_dialog_logcat_email_message)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, buttonListener);
            dialog = logcatError.create();
            break;
        case DIALOG_LOGCAT_SD_ERROR:
            AlertDialog.Builder logcatMissingSDError = new AlertDialog.Builder(this);
            logcatMissingSDError.setTitle(R.string.error_dialog_logcat_email_missing_sd_title);
            logcatMissingSDError.setMessage(R.string.error_dialog_logcat_email_missing_sd_message)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, buttonListener);
            dialog = logcatMissingSDError.create();
            break;
        default:
            logger.log(Level.SEVERE, "Error trying to display unknown dialog with id=" + id);
        }

        return dialog;
    }
}
