package com.belvirix.android.os;

/**
 * Told the result of one InstallManager.installPackage call.
 */
public interface OnInstalledPackage {

	/**
	 * packageName is null when the install failed before the package was known. returnCode is
	 * a PackageInstaller status: STATUS_SUCCESS (0) or a failure code.
	 */
	void packageInstalled(String packageName, int returnCode);
}
