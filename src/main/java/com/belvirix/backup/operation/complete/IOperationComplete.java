/*
 * Supplies the title, subtitle, details heading and details text shown when a backup or restore
 * operation finishes.
 */
package com.belvirix.backup.operation.complete;

import com.belvirix.operationcontext.IOperationContext;

public interface IOperationComplete {
	String getTitle();
	String getSubtitle();
	String getDetailsHeading();
	String getDetails(IOperationContext operationContext, int resultCode);
}
