/*
 * Callback that HttpRequestUtil.post calls as execute(percent, 100).
 */
package com.beltetec.sdk.android.http.utils;

/**
 * Progress status generator
 *
 */

public abstract class ProgressCommand {
	public int progressCount;
	public abstract void execute(int currentCount, int maxCount);
}
