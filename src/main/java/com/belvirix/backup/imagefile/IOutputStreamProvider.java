/*
 * Gives callers an OutputStream to write to.
 */
package com.belvirix.backup.imagefile;

import java.io.OutputStream;

public interface IOutputStreamProvider {

	OutputStream getOutputStream();

}
