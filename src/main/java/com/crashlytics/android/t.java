package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;

/**
 * When the context is an Activity and b.m() is true, returns the accessor's result for that
 * Activity and data.d(). Otherwise it returns Boolean true.
 */
final class t implements D
{
	private Crashlytics b;
	private Context a;

	t(Crashlytics crashlytics, Context context)
	{
		this.b = crashlytics;
		this.a = context;
	}

	@Override
	public final Object a(au data)
	{
		if ((this.a instanceof Activity))
			if (this.b.m())
				return Crashlytics.access$2800(this.b, (Activity)this.a, data.d());
		return Boolean.valueOf(true);
	}
}
