/*
 * Base for activities that need the Guice container: onCreate sends the user back to SpriteBackup
 * when the container is not loaded, otherwise injects members. Two logState helpers write one
 * finest line with the class, method, operation state and optional cancelling flag.
 */
package com.belvirix.backup.layout;

import android.content.Intent;
import android.os.Bundle;

import com.belvirix.operationcontext.IOperationContext;

import java.util.logging.Logger;

public class SpriteActivity extends CanvasActivity {

    private static Logger logger = Logger.getLogger(SpriteActivity.class.getName());

    /**
     * Stays true unless the container was loaded and members were injected in onCreate.
     */
    protected boolean guiceNotLoaded = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a loaded container, go back to the main screen
        if (!isGuiceLoaded()) {
            logger.warning("Guice is NOT loaded");
            // The activity is not finished here; only SpriteBackup is started, with activities
            // above it cleared.
            startActivity(new Intent(getApplicationContext(), SpriteBackup.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        else {
            guiceNotLoaded = false;
            injectMembers();
        }
    }

    /**
     * Yields lines like "SpriteActivity.onResume ==> State = X [cancelling=false]"; a null context
     * prints "null context" and a null cancelling drops the bracket.
     */
    protected void logState(Class<? extends SpriteActivity> clazz, String method, IOperationContext operationContext, Boolean cancelling) {
        StringBuilder sb = new StringBuilder();
        sb.append(clazz.getSimpleName()).append(".").append(method).append(" ==> State = ");
        sb.append(operationContext != null ? operationContext.getCurrentState() : "null context");
        if (cancelling != null) {
            sb.append(" [cancelling=").append(cancelling).append("]");
        }
        logger.finest(sb.toString());
    }

    protected void logState(Class<? extends SpriteActivity> clazz, String method, IOperationContext operationContext) {
        logState(clazz, method, operationContext, null);
    }
}
