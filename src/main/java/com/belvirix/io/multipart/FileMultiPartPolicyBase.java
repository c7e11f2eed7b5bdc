/*
 * Keeps a part counter and builds part names baseName.N in baseDir; getInitialFile resets the
 * counter so it yields baseName.1, and each getNextFile call moves one number up.
 */
package com.belvirix.io.multipart;

import java.io.File;

/*
 * Base methods used to rotate between files.
 */
public class FileMultiPartPolicyBase
{
	protected final File baseDir;
	protected final String baseName;
	protected int currentFile;

	public FileMultiPartPolicyBase(File baseDir, String baseName)
	{
		this.baseDir = baseDir;
		this.baseName = baseName;
		currentFile = 0;
	}

	protected File getInitialFile()
	{
		currentFile = 0;
		return getNextFile();
	}

	protected File getNextFile()
	{
		currentFile++;
		return getCurrentFile();
	}

	protected File getCurrentFile()
	{
		return new File(baseDir, baseName + "." + currentFile);
	}
}
