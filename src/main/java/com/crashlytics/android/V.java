package com.crashlytics.android;

import java.util.Date;

/**
 * Runnable that passes the controller, date, thread and throwable to E.access$3100, but only while
 * the controller's flag l reads false.
 */
final class V implements Runnable
{
	private E d;
	private Date a;
	private Thread b;
	private Throwable c;

	V(E controller, Date date, Thread thread, Throwable throwable)
	{
		this.d = controller;
		this.a = date;
		this.b = thread;
		this.c = throwable;
	}

	@Override
	public final void run()
	{
		if (!this.d.l.get())
			E.access$3100(this.d, this.a, this.b, this.c);
	}
}
