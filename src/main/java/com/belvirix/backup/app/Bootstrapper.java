/*
 * Prepares the process before injection starts, which at present means routing java.util.logging
 * output to LogCat.
 */
package com.belvirix.backup.app;

import android.content.Context;

import com.belvirix.android.diagnostics.LogCatHandler;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Bootstrapper
{
	public void init(Context context)
	{
		setupLogging();
	}
	
	/**
	 * Clears every root handler before adding the LogCat handler, so even repeated calls leave
	 * just one LogCat handler, with the root level at ALL so nothing is filtered at the root.
	 */
	private void setupLogging()
	{
		Logger rootLogger = Logger.getLogger("");
		
		// remove all logging handlers
		Handler[] handlers = rootLogger.getHandlers();
		for (int i = 0; i < handlers.length; i++)
		{
		    rootLogger.removeHandler(handlers[i]);
		}
		
		// add LogCat logging
		rootLogger.addHandler(new LogCatHandler(null));
		
		// set logging level
		rootLogger.setLevel(Level.ALL);
	}
}
