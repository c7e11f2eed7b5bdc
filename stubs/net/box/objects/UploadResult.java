// Stand-in for the Box.net v1 Java SDK (no Maven registry serves it): keeps the account in a local folder.
package net.box.objects;

/**
 * Stand-in for the Box.net v1 Java SDK: the outcome for one uploaded file, the file stored or
 * the reason it was not (then file is null).
 */
public class UploadResult {
	private final BoxFile file;
	private final String errorInfo;

	public UploadResult(BoxFile file, String errorInfo) {
		this.file = file;
		this.errorInfo = errorInfo;
	}

	public BoxFile getFile() {
		return file;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
