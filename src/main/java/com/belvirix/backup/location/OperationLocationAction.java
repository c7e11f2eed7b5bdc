package com.belvirix.backup.location;

import com.belvirix.util.ActionUnaryThrows;

/**
 * A unary throwing action taking an IOperationLocation, used as the work to run.
 */
public interface OperationLocationAction extends ActionUnaryThrows<IOperationLocation> {}
