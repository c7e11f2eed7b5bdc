/*
 * Describes one package entry from the settings XML. It records whether the whole app is marked
 * via all, which data types, directories and files it selects, and whether the restore version
 * check is skipped. It also holds an optional custom data directory. The parser fills it through
 * the add, set and mark methods, and readers get path lists prefixed with the package name.
 * Directory and file entries inside a selected data type's directory are dropped when read, with a
 * warning.
 */
package com.belvirix.backup.appsettings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.belvirix.collections.Lists;
import com.belvirix.io.FilenameUtils;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

public class Package {
	private static final Logger logger = Logger.getLogger(Package.class.getSimpleName());

	private String packageName;
	private List<DataType> dataTypes;
	private List<String> directories;
	private List<String> files;
	private boolean all;
	private boolean skipRestoreVersionCheck;
	private String customDataDir;

	/**
	 * customDataDir starts null, so hasCustomDataDir is false until it is set. The lists start
	 * empty, so each has-filter check starts false.
	 */
	public Package(String packageName) {
		this.packageName = packageName;
		dataTypes = Lists.newArrayList();
		directories = Lists.newArrayList();
		files = Lists.newArrayList();
		all = false;
		skipRestoreVersionCheck = false;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public File getPackageDir() {
		return new File(Environment.getDataDirectory(), packageName);
	}
	
	public boolean hasDataTypeFilter() {
		return dataTypes.size() > 0;
	}

	public void addDataType(DataType dataType) {
		dataTypes.add(dataType);
	}
	
	public boolean hasDirectoryFilter() {
		return directories.size() > 0;
	}

	public void addDirectory(String dir) {
		directories.add(dir);
	}

	public boolean hasFileFilter() {
		return files.size() > 0;
	}

	public void addFile(String file) {
		files.add(file);
	}

	public void setAll(boolean b) {
		all = b;
	}
	
	public boolean isAllMarked() {
		return all;
	}
	
	public boolean skipRestoreVersionCheck() {
		return skipRestoreVersionCheck;
	}
	
	public List<DataType> getDataTypes() {
		return dataTypes;
	}
	
	public boolean isDataTypeFiltered(DataType dataType) {
		return dataTypes.contains(dataType);
	}
	
	/**
	 * Each selected data type becomes packageName/dir. For example, PREFS in com.ex gives
	 * com.ex/shared_prefs.
	 */
	public List<String> getDataTypeDirs() {
		List<String> dirs = Lists.newArrayList();
		
		for(DataType dataType: dataTypes) {
			dirs.add(getFilename(dataType.toDir()));
		}
		
		return dirs;
	}
	
	public List<String> getDirectories() {
		return getFilteredList(directories);
	}

	public List<String> getFiles() {
		return getFilteredList(files);
	}

	/**
	 * An entry is dropped when its leading directory names a data type that is also selected,
	 * since that whole directory is already covered. The remaining entries get the package prefix.
	 * Example: with PREFS selected in com.ex, an entry whose path starts with shared_prefs/ is
	 * dropped with a warning, while notes.txt becomes com.ex/notes.txt.
	 */
	private List<String> getFilteredList(List<String> original) {
		List<String> filtered = Lists.newArrayList();
		
		for(String file: original) {
			DataType dataType = getDataTypeFromFile(file);
			if(dataType != DataType.UNDEFINED && isDataTypeFiltered(dataType)) {
				logger.warning(file + " is superseded by the exclusion of datatype " + dataType);
				continue;
			}
			
			filtered.add(getFilename(file));
		}
		
		return filtered;
	}
	
	/**
	 * Takes the text before the first slash in the path that FilenameUtils.getPath returns and
	 * maps it with DataType.fromDir. For example, databases/sub/ gives DATABASES, and a path
	 * without any slash gives UNDEFINED.
	 */
	public DataType getDataTypeFromFile(String filename) {
		String path = FilenameUtils.getPath(filename);
		
		DataType type;
		if(path.contains("/")) {
			String baseDir = path.substring(0, path.indexOf("/"));
			type = DataType.fromDir(baseDir);
		} else {
			type = DataType.UNDEFINED;
		}
		
		return type;
	}

	/**
	 * Joins with a forward slash; for example, com.ex and files give com.ex/files.
	 */
	protected String getFilename(String name) {
		return packageName + "/" + name;
	}

	public PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
		// Flags 0 requests no extra data. PackageManager throws NameNotFoundException when no
		// package has this name.
		return context.getPackageManager().getPackageInfo(packageName, 0);
	}

	public void markSkipRestoreVersionCheck() {
		skipRestoreVersionCheck = true;
	}

	public boolean hasCustomDataDir() {
		// Treats both null and the empty string as having no custom directory.
		return !TextUtils.isEmpty(customDataDir);
	}

	public String getCustomDataDir() {
		return customDataDir;
	}

	public void setCustomDataDir(String dataDir) {
		customDataDir = dataDir;
	}
}
