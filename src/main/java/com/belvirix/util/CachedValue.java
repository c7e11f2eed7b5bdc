/*
 * Holds a value with an absolute expiry time in milliseconds, fixed at construction from the given
 * span; get throws once that time has passed.
 */
package com.belvirix.util;

import com.belvirix.time.TimeSpan;

public class CachedValue<T> {
	private T value;
	private long expiry;
	
	public CachedValue(T val, TimeSpan expiry) {
		this.value = val;
		this.expiry = expiry.toMilliseconds() + System.currentTimeMillis();
	}
	
	public boolean isExpired() {
		// The comparison is strict, so the value is still valid in the exact millisecond of
		// expiry.
		return this.expiry < System.currentTimeMillis();
	}
	
	public void invalidate() {
		// An expiry of 0 makes isExpired true from then on, so get throws and isCached returns
		// false.
		this.expiry = 0;
		this.value = null;
	}
	
	public T get() {
		if (this.isExpired()) {
			throw new IllegalStateException("The cached value has expired (check isExpired())");
		}
		
		return value;
	}
	
	public static <T> CachedValue<T> newValue(T val, TimeSpan expiry) {
		return new CachedValue<T>(val, expiry);
	}
	
	public static <T> boolean isCached(CachedValue<T> value) {
		return value != null && !value.isExpired();
	}
}
