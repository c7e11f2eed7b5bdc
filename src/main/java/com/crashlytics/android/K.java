/*
 * On run, passes E.access$2900(controller, n.a) to the controller's a method.
 */
package com.crashlytics.android;

final class K implements Runnable
{
	private E a;

	K(E controller)
	{
		this.a = controller;
	}

	@Override
	public final void run()
	{
		this.a.a(E.access$2900(this.a, n.a));
	}
}
