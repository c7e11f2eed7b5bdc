package com.belvirix.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilenameUtilsTest {

	/**
	 * A rolling backup set is found from its root file: directory, base name and extension come
	 * apart at the last '/' and the last '.', so dots in the name stay in the base name.
	 */
	@Test
	public void splitsBackupFileNames() {
		String root = "/mnt/sdcard/SpriteBackup/Backup 2012.01.05.sbf";
		assertEquals("/mnt/sdcard/SpriteBackup/", FilenameUtils.getFullPath(root));
		assertEquals("mnt/sdcard/SpriteBackup/", FilenameUtils.getPath(root));
		assertEquals("Backup 2012.01.05.sbf", FilenameUtils.getName(root));
		assertEquals("Backup 2012.01.05", FilenameUtils.getBaseName(root));
		assertEquals("sbf", FilenameUtils.getExtension(root));

		String part = "/mnt/sdcard/SpriteBackup/Backup 2012.01.05" + FilenameUtils.EXTENSION_SEPARATOR_STR + "s01";
		assertEquals("Backup 2012.01.05", FilenameUtils.getBaseName(part));
		assertEquals("s01", FilenameUtils.getExtension(part));
		assertTrue(FilenameUtils.isExtension(root, "sbf"));
		assertFalse(FilenameUtils.isExtension(part, "sbf"));
	}

	/**
	 * A dot in a directory is no extension, and a bare name has no directory.
	 */
	@Test
	public void namesWithoutExtensionOrDirectory() {
		assertEquals("", FilenameUtils.getExtension("/mnt/sd.card/backup"));
		assertEquals("backup", FilenameUtils.getBaseName("/mnt/sd.card/backup"));
		assertEquals("", FilenameUtils.getFullPath("backup.sbf"));
		assertEquals("", FilenameUtils.getPath("backup.sbf"));
	}

	/**
	 * Directories given to the app-settings daemon end in exactly one separator.
	 */
	@Test
	public void ensuresOneTrailingSeparator() {
		assertEquals("databases/", FilenameUtils.ensurePathSeparator("databases"));
		assertEquals("databases/", FilenameUtils.ensurePathSeparator("databases/"));
	}
}
