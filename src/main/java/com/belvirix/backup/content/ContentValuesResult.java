/*
 * Two outcomes an IContentValuesInspector returns for a ContentValues: process it or skip it.
 */
package com.belvirix.backup.content;

public enum ContentValuesResult {
	Process,
	Skip,
}
