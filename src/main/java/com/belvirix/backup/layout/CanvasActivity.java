package com.belvirix.backup.layout;

import android.view.View;
import android.widget.LinearLayout;

import com.belvirix.backup.R;
import com.belvirix.guice.GuiceActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * On xlarge screens the requested layout is placed inside the canvas layout. Otherwise this
 * behaves like a plain setContentView.
 */
public class CanvasActivity extends GuiceActivity {
	
	/**
	 * Same value as Configuration.SCREENLAYOUT_SIZE_XLARGE. It is passed as the argument to the
	 * reflected configuration method.
	 */
	private static final int SCREENLAYOUT_SIZE_XLARGE = 4;

	private static Logger logger = Logger.getLogger(CanvasActivity.class.getName());
	
	@Override
	public void setContentView(int layoutResId)
	{
		// Check if display requires canvassing
		XLargeScreenManager xLargeManager = new XLargeScreenManager();
		if (!xLargeManager.isCanvasDisplayRequired()){
			// Call through to default setContentView
			super.setContentView(layoutResId);
		} else {
			// use the configuration method to detect if the current screen is xlarge
			Method configMethod = xLargeManager.getConfigurationMethod();
		
            try {
            	// The reflected method is invoked on the current Configuration, and its result is
            	// unboxed as Boolean.
            	if((Boolean)configMethod.invoke(getResources().getConfiguration(), SCREENLAYOUT_SIZE_XLARGE)){
    		    	// xlarge screen detected 
            		super.setContentView(R.layout.canvas);
            		
            		LinearLayout insertView = (LinearLayout)findViewById(R.id.insert);
            		// Inflated with no parent, so layout params on the root of layoutResId are not
            		// applied. addView gives it LinearLayout defaults.
            		View mainView = getLayoutInflater().inflate(layoutResId,null);
            		
            		insertView.addView(mainView);
            		
            	} else{
            		// default
            		super.setContentView(layoutResId);
            	}
			} catch (IllegalArgumentException e) {
				// if there is a problem calling these methods then just revert to the standard behavior
    			logger.log(Level.WARNING, "Unable to display canvased view, use standard", e);
    			
    			super.setContentView(layoutResId);
			} catch (IllegalAccessException e) {
				// if there is a problem calling these methods then just revert to the standard behavior
    			logger.log(Level.WARNING, "Unable to display canvased view, use standard", e);
    			
    			super.setContentView(layoutResId);
			} catch (InvocationTargetException e) {
				// if there is a problem calling these methods then just revert to the standard behavior
    			logger.log(Level.WARNING, "Unable to display canvased view, use standard", e);
				
    			super.setContentView(layoutResId);
			}
		}
	}
	
}
