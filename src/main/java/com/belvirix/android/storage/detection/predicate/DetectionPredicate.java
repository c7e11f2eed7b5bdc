/*
 * A no-argument boolean test that callers evaluate whenever they need a detection result.
 */
package com.belvirix.android.storage.detection.predicate;

public interface DetectionPredicate {
	public boolean apply();
}
