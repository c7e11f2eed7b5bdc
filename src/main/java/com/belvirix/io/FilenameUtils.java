package com.belvirix.io;

/**
 * Splits file names and paths. Separators are '/'; the extension is the text after the last '.'
 * of the name, so "/sdcard/backup/phone.x01" has full path "/sdcard/backup/", path
 * "sdcard/backup/", name "phone.x01", base name "phone" and extension "x01".
 */
public class FilenameUtils {
    public static final String EXTENSION_SEPARATOR_STR = ".";

    private static final char EXTENSION_SEPARATOR = '.';

    private static final char SEPARATOR = '/';

    /**
     * The directory part with its leading and trailing separator; "" for a bare name.
     */
    public static String getFullPath(String filename) {
        return filename.substring(0, filename.lastIndexOf(SEPARATOR) + 1);
    }

    /**
     * The directory part without a leading separator but with the trailing one; "" for a bare
     * name.
     */
    public static String getPath(String filename) {
        String fullPath = getFullPath(filename);
        return fullPath.startsWith(String.valueOf(SEPARATOR)) ? fullPath.substring(1) : fullPath;
    }

    /**
     * The text after the last separator.
     */
    public static String getName(String filename) {
        return filename.substring(filename.lastIndexOf(SEPARATOR) + 1);
    }

    /**
     * The name without its extension and the '.' before it.
     */
    public static String getBaseName(String filename) {
        String name = getName(filename);
        int extensionIndex = name.lastIndexOf(EXTENSION_SEPARATOR);
        return extensionIndex < 0 ? name : name.substring(0, extensionIndex);
    }

    /**
     * The text after the last '.' of the name; "" when the name has no '.'.
     */
    public static String getExtension(String filename) {
        String name = getName(filename);
        int extensionIndex = name.lastIndexOf(EXTENSION_SEPARATOR);
        return extensionIndex < 0 ? "" : name.substring(extensionIndex + 1);
    }

    /**
     * True when the extension equals the given one (case sensitive).
     */
    public static boolean isExtension(String filename, String extension) {
        return getExtension(filename).equals(extension);
    }

    /**
     * The path with a trailing separator added when it has none.
     */
    public static String ensurePathSeparator(String path) {
        return path.endsWith(String.valueOf(SEPARATOR)) ? path : path + SEPARATOR;
    }
}
