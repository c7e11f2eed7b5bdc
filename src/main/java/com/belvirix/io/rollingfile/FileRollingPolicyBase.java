/*
 * Tracks which file of a rolling set is current and builds its name. Index 0 is the root file
 * baseName.extention, and index n uses the extension's first letter plus two digits, so for "xml"
 * index 2 gives baseName.x02. getNextFile advances the index before building the name.
 */
package com.belvirix.io.rollingfile;

import java.io.File;

public class FileRollingPolicyBase {
    
	protected final File baseDir;
	protected final String baseName;
	protected final String extention;
	protected final String extSeq;
	protected int currentFile;
	
	public FileRollingPolicyBase(File baseDir, String baseName, String extention){
		this.baseDir = baseDir;
		this.baseName = baseName;
		this.extention = extention;
		this.extSeq = extention.substring(0,1);
		currentFile = 0;
	}

	protected File getInitialFile(){
		currentFile = 0;
		return new File(this.baseDir, baseName + "." + extention);
	}
	
	protected File getNextFile(){
		currentFile++;
		return getCurrentFile();
	}
	
	protected File getCurrentFile(){
		String baseName = this.baseName;
		String seqExt = RollingFileUtils.getSeqExt(extention, currentFile);
		return new File(baseDir, baseName + "." + seqExt);
	}
}
