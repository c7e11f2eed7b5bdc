/*
 * Splash screen that waits for the Guice container to load and shows its progress. onResume
 * restores the saved bar value, then finishes at once if the container is loaded, or starts
 * loading, or joins a load already running; this activity is both progress and completion
 * listener. onPause saves the bar to default SharedPreferences and unregisters, so a recreated
 * screen picks up where it left off. Back is swallowed, and a startup error finishes with
 * RESULT_FIRST_USER.
 */
package com.belvirix.backup.layout;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.inject.Injector;
import com.belvirix.backup.R;
import com.belvirix.guice.ContainerLoadProgressEventArgs;
import com.belvirix.guice.GuiceApplication;
import com.belvirix.guice.IContainerLoadCompleteEvent;
import com.belvirix.guice.IContainerLoadProgressEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SpriteBackupLoader extends CanvasActivity implements IContainerLoadProgressEvent, IContainerLoadCompleteEvent {
    private static Logger logger = Logger.getLogger(SpriteBackupLoader.class.getName());

    private ProgressBar loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on, shows over the lock screen and turns the screen on while loading.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.loading);

        loading = (ProgressBar) findViewById(R.id.prgLoadProgress);
    }

    private void loadGuice() {
        try {
            if (getGuiceApplication().getContainerLoader().isLoaded()) {
                logger.finest("System loaded, display home screen");
                finish();
            } else {
                // When the container is not loaded yet, this keeps the progress restored by
                // loadStatus.
                updateLoadingUI(loading.getProgress(), 100);

                if (!getGuiceApplication().getContainerLoader().isLoading()) {
                    logger.info("Container not loading beginLoadContainer()");
                    // Passes this activity as both progress and completion listener.
                    getGuiceApplication().getContainerLoader().beginLoadContainer(this, this);
                }  else {
                    logger.info("Container is loading registerLoadEvents()");
                    // A load is already running, so this activity only subscribes to its events
                    // instead of starting another.
                    getGuiceApplication().getContainerLoader().registerLoadEvents(this, this);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error initialising application", ex);
            // The error is reported to the caller through the result code, and the activity is
            // finished.
            setResult(RESULT_FIRST_USER);
            finish();
        }
    }

    public void onContainerLoadProgress(ContainerLoadProgressEventArgs args) {
        try {
            updateLoadingUI(args.getCurrentItem(), args.getTotalItems());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error updating loading UI progress", ex);
        }
    }

    public void onContainerLoadComplete(Injector injector) {
        logger.info("onContainerLoadComplete in SpriteBackupLoader");
        // Fills the bar before finishing.
        loading.setProgress(100);
        finish();
    }

    private void updateLoadingUI(int currentItem, int totalItems) throws Exception {
        // Rejects a current item below zero or above the total; in onContainerLoadProgress the
        // exception is caught and logged.
        if (currentItem < 0 || currentItem > totalItems) {
            throw new IllegalStateException("Values out of range currentItem " +
                Integer.toString(currentItem) + ", totalItems " + Integer.toString(totalItems));
        }

        // Percent by integer division: 5 of 12 gives 500 / 12 = 41. loadGuice passes the bar's own
        // value over 100, which leaves it unchanged.
        int value = (currentItem * 100) / totalItems;
        loading.setProgress(value);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Ignore the back key while loading
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void saveStatus() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        // Saved under the same key loadStatus reads, defaulting to 0 when missing.
        editor.putInt("loading_total_progress", loading.getProgress());

        // commit writes synchronously, so the value is stored before onPause returns.
        editor.commit();
    }

    private void loadStatus() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        loading.setProgress(prefs.getInt("loading_total_progress", 0));
    }

    public GuiceApplication getGuiceApplication() {
        return ((GuiceApplication)getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadStatus();
        loadGuice();
    }

    @Override
    protected void onPause() {
        super.onPause();

        saveStatus();
        // A paused screen stops receiving load callbacks; onResume registers again through
        // loadGuice.
        getGuiceApplication().getContainerLoader().unregisterLoadEvents();
    }
}
