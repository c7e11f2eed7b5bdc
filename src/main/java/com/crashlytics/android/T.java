package com.crashlytics.android;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Callable that hands the controller, date, thread and throwable to E.access$2700. It always
 * returns null, so a result carries only completion or an exception.
 */
final class T implements Callable
{
	private E d;
	private Date a;
	private Thread b;
	private Throwable c;

	T(E controller, Date date, Thread thread, Throwable throwable)
	{
		this.d = controller;
		this.a = date;
		this.b = thread;
		this.c = throwable;
	}

	@Override
	public final Object call()
	  throws Exception
	{
		E.access$2700(this.d, this.a, this.b, this.c);
		return null;
	}
}
