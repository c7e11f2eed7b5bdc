/*
 * At run, creates the marker file and always releases markerLatch, then runs the initialization
 * with context and delay. The marker is deleted only if that succeeds, and initLatch is always
 * released afterwards.
 */
package com.crashlytics.android;

import android.content.Context;

import java.io.File;
import java.util.concurrent.CountDownLatch;

final class A implements Runnable
{
	private float d;
	private Crashlytics f;
	private CountDownLatch e;
	private CountDownLatch b;
	private Context c;
	private File a;

	A(Crashlytics crashlytics, File file, CountDownLatch markerLatch, Context context, float delay, CountDownLatch initLatch)
	{
		this.f = crashlytics;
		this.a = file;
		this.b = markerLatch;
		this.c = context;
		this.d = delay;
		this.e = initLatch;
	}

	@Override
	public final void run()
	{	
		try
		{
			this.a.createNewFile();
		}
		catch (Exception e)
		{
			aB.a("Problem encountered creating Crashlytics initialization marker.", e);
		}
		finally
		{
			// This runs in finally, so threads waiting on the marker latch are released even when
			// the file could not be created.
			this.b.countDown();
		}

		try
		{
			Crashlytics.access$2700(this.f, this.c, this.d);
			this.a.delete();			
		}
		catch (Exception e)
		{
			aB.a("Problem encountered during Crashlytics initialization.", e);
		}
		finally
		{
			this.e.countDown();			
		}
	}
}
