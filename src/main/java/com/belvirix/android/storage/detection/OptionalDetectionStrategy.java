/*
 * Wraps another detection strategy and runs it only when a predicate holds, so a strategy can sit
 * in a chain yet be skipped.
 */
package com.belvirix.android.storage.detection;

import android.content.Context;

import com.belvirix.android.storage.StoragePathList;
import com.belvirix.android.storage.detection.predicate.DetectionPredicate;

public class OptionalDetectionStrategy implements StorageDetectionStrategy {
	private final StorageDetectionStrategy optionalStrategy;
	private final DetectionPredicate predicate;
	
	public OptionalDetectionStrategy(StorageDetectionStrategy optionalStrategy, DetectionPredicate predicate) {
		this.optionalStrategy = optionalStrategy;
		this.predicate = predicate;
	}
	
	@Override
	public void detectPaths(Context context, StoragePathList detectedPaths) {
		// The predicate is checked again on each call, not once at construction.
		if (predicate.apply()) {
			optionalStrategy.detectPaths(context, detectedPaths);
		}
	}
}
