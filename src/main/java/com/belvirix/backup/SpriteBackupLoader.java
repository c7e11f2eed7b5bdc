/*
 * Shows a loading screen with a progress bar while the injection container loads, then passes
 * control to the SpriteBackup home screen. If GuiceContainer is already loaded, onCreate forwards
 * at once. Otherwise it starts a load, or joins one already running, with this activity as both
 * the progress and the completion listener. Progress events drive the bar, and the completion
 * event opens the home screen. onPause detaches the listeners, so only a resumed instance gets
 * callbacks.
 */
package com.belvirix.backup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.inject.Injector;
import com.belvirix.backup.app.GuiceContainer;
import com.belvirix.graphics.RedrawManager;
import com.belvirix.guice.ContainerLoadProgressEventArgs;
import com.belvirix.guice.IContainerLoadCompleteEvent;
import com.belvirix.guice.IContainerLoadProgressEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SpriteBackup loader application, intermediate console display during
 * initialisation.
 * 
 */
public class SpriteBackupLoader extends Activity implements IContainerLoadProgressEvent, IContainerLoadCompleteEvent {
	
	private static Logger logger = Logger.getLogger(SpriteBackupLoader.class.getName());
	private ProgressBar loading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is logged and reported through the result code instead of
		// crashing. The activity is not finished here.
		try
		{
		// remove the title followed by the display layout
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (GuiceContainer.isLoaded()) {
			logger.finest("System loaded, display home screen");
			// FLAG_ACTIVITY_CLEAR_TOP reuses a SpriteBackup already in the task and closes the
			// activities above it, including this loader.
			startActivity(new Intent(getApplicationContext(), SpriteBackup.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} 
		else {
			setContentView(R.layout.loading);
			
			refreshBackground();

			
			loading = (ProgressBar)findViewById(R.id.prgLoadProgress);
			// Starts the bar at 0 of 100, which is 0%.
			updateLoadingUI(0,100);
			
			// A load may already be running. Registering joins it instead of starting a second
			// one.
			if (!GuiceContainer.getContainerLoader().isLoading()) {
				logger.info("Container not loading beginLoadContainer()");
				GuiceContainer.getContainerLoader().beginLoadContainer(this, this);
			}
			else
			{
				logger.info("Container is loading registerLoadEvents()");
				GuiceContainer.getContainerLoader().registerLoadEvents(this, this);
			}
		}
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Error initialising application", e);
			
			this.setResult(RESULT_FIRST_USER);
		}

	}

	@Override
	public void onContainerLoadProgress(
			ContainerLoadProgressEventArgs e) {
		try
		{
		// A bad progress event is only logged and not rethrown, so it cannot break the loader's
		// callback.
		updateLoadingUI(e.getCurrentItem(), e.getTotalItems());
		}
		catch (Exception ex)
		{
			logger.log(Level.SEVERE, "Error updating loading UI progress", ex);
		}
	}

	@Override
	public void onContainerLoadComplete(Injector injector) {
		logger.info("onContainerLoadComplete in SpriteBackupLoader: injector " + (null != injector ? "not null" : "null"));
		logger.info("GuiceContainer.isLoaded(): " + GuiceContainer.isLoaded());
		logger.info("GuiceContainer.getInjector(): " + GuiceContainer.getInjector());

		
		startActivity(new Intent(getApplicationContext(), SpriteBackup.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	private void updateLoadingUI(int currentItem, int totalItems) throws Exception
	{
		// Rejects a negative count or one past the total before the percentage is derived.
		if (currentItem < 0  || currentItem > totalItems)
			throw new IllegalStateException("Values out of range currentItem " + Integer.toString(currentItem) + ", totalItems " + Integer.toString(totalItems));
		
		// Multiplying before dividing keeps integer precision: 3 of 8 gives 300/8 = 37, while
		// 100*(3/8) would give 0.
		int progress = 100 * currentItem/totalItems;
		
		loading.setProgress(progress);
	}
	/**
	 * Set the background image using the redraw helper.
	 */
	private void refreshBackground() {
		// use the background imageview
		ImageView imgBackground = (ImageView) findViewById(R.id.loading_background);

		// If the redraw helper cannot find the package, the background falls back to plain black.
		try
		{
			// set the background using a new redraw helper instance
			RedrawManager redraw = new RedrawManager(getApplicationContext(), getWindowManager());
			redraw.setBackground(imgBackground);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// unable to load the background image
			// set to black
			logger.info("Failed to load background image");
			
			imgBackground.setBackgroundColor(Color.BLACK);
		}
	}
	
	@Override
	protected void onResume() {
        super.onResume();

        // Load callbacks are attached again on resume while the container is still loading; a
        // load that finished while paused goes on to the home screen.
        if (loading != null && GuiceContainer.isLoaded()) {
            // loading is set only on onCreate's loading path. A loader that already forwarded in
            // onCreate does not open the home screen a second time here.
            startActivity(new Intent(getApplicationContext(), SpriteBackup.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else if (GuiceContainer.getContainerLoader().isLoading()) {
            GuiceContainer.getContainerLoader().registerLoadEvents(this, this);
        }
	}
	
	@Override
	protected void onPause() {
        super.onPause();

        // Detaching here stops load callbacks from reaching a paused activity. onResume attaches
        // them again while loading continues.
        GuiceContainer.getContainerLoader().unregisterLoadEvents();
	}
	
}
