/*
 * Static factories build lazy predicates. One negates another predicate on each call. The other
 * checks whether the trimmed device model is among the given names. Both do their work inside
 * apply, not at construction.
 */
package com.belvirix.android.storage.detection.predicate;

import java.util.Arrays;
import java.util.List;

public class DetectionPredicates {
	public static DetectionPredicate not(final DetectionPredicate predicate) {
		return new NotDetectionPredicate(predicate);
	}

	public static DetectionPredicate modelEquals(String[] models) {
		return new ModelEqualsDetectionPredicate(models);
	}

	private static class NotDetectionPredicate implements DetectionPredicate {
		final DetectionPredicate predicate;

		NotDetectionPredicate(DetectionPredicate predicate) {
			super();
			this.predicate = predicate;
		}

		@Override
		public boolean apply() {
			return !predicate.apply();
		}
	}

	private static class ModelEqualsDetectionPredicate implements
			DetectionPredicate {
		private final List<String> models;

		ModelEqualsDetectionPredicate(final String[] models) {
			// Arrays.asList wraps the given array rather than copying it, so later writes to that
			// array show through here.
			this.models = Arrays.asList(models);
		}

		@Override
		public boolean apply() {
			// Only the device model is trimmed; listed names must match it exactly, including
			// case.
			return models.contains(android.os.Build.MODEL.trim());
		}
	}
}
