/*
 * Keeps the reboot data files, one per entry type, in a reboot-data folder under the app's files
 * directory, and turns them into post-reboot actions. Writers and readers for these files are
 * built with compression off. getPendingActions lists the files ending in .sbf and asks a
 * PostRebootActionFactory for one action per file. postRebootRequired enables the boot receiver,
 * and the service disables it again once the actions have run.
 */
package com.belvirix.backup.engine.reboot;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.backup.imagefile.storage.FileStreamImageReader;
import com.belvirix.backup.imagefile.storage.IImageReader;
import com.belvirix.backup.imagefile.storage.IImageWriter;
import com.belvirix.backup.imagefile.storage.ImageFileInputStreamBuilder;
import com.belvirix.backup.location.ImageFileInfo;
import com.belvirix.backup.location.filesystem.FileImageWriterBuilder;
import com.belvirix.backup.mapping.LauncherMappings;
import com.belvirix.backup.mapping.LauncherMappingsProvider;
import com.belvirix.collections.Lists;
import com.belvirix.io.FileInputStreamWithPosition;
import com.belvirix.io.FilenameUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.logging.Logger;

import javax.crypto.NoSuchPaddingException;

public class RebootManager {
	private static final Logger logger = Logger.getLogger(RebootManager.class.getSimpleName());

	private static final String EXTENTION = ".sbf";

	/**
	 * Set only by postRebootRequired on this instance; the service builds its own new
	 * RebootManager, so the flag does not carry over there.
	 */
	private boolean postRebootRequired = false;

	private File rebootDataDir = null;

	/**
	 * Get an uncompressed writer for the reboot data file of the given entry type.
	 */
	public IImageWriter createDataFileWriter(Context context, EntryType entryType) throws IOException {
		FileImageWriterBuilder writerBuilder = FileImageWriterBuilder.create();
		writerBuilder.useCompression(false);

		// The file is described by the entry type's string, for both name and display name, under
		// the reboot data directory. getDataFile and the reader look for that same string followed
		// by .sbf.
		ImageFileInfo info = ImageFileInfo.createNew(entryType.toString());
		info.setLocalDir(getRebootDataDir(context));
		info.setDisplayName(entryType.toString());
		return writerBuilder.buildForContent(info);
	}

	public IImageReader createDataFileReader(Context context, EntryType entryType) throws IOException {
		File dataFile = getDataFile(context, entryType);
		ImageFileInputStreamBuilder inputBuilder = new ImageFileInputStreamBuilder(new FileInputStreamWithPosition(dataFile));
		try {
			inputBuilder.useCompression(false);
			return new FileStreamImageReader(inputBuilder.build());
		} catch (InvalidKeyException e) {
			throw new IllegalStateException("Compression error but compression not used!", e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new IllegalStateException("Compression error but compression not used!", e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("Compression error but compression not used!", e);
		} catch (NoSuchPaddingException e) {
			throw new IllegalStateException("Compression error but compression not used!", e);
		}
	}

	public File getDataFile(Context context, EntryType entryType) {
		// getPendingActions later turns this name back into a type with EntryType.valueOf, so the
		// entry type's string must equal its enum constant name.
		return new File(getRebootDataDir(context), entryType.toString() + EXTENTION);
	}

	protected File getRebootDataDir(Context context) {
		// The directory is created and cached on the first call; later calls return the same File,
		// even for a different context.
		if (rebootDataDir == null) {
			rebootDataDir = new File(context.getFilesDir(), "reboot-data");
			rebootDataDir.mkdirs();
		}

		return rebootDataDir;
	}

	public boolean isPostRebootRequired() {
		return postRebootRequired;
	}

	public void postRebootRequired(Context context) {
		this.postRebootRequired = true;
		enablePostBootReceiver(context, true);
	}

	//Enables or disables the boot receiver, so that it only runs while post-reboot actions are pending.
	public void enablePostBootReceiver(Context context, boolean enable) {
		final ComponentName componentName = new ComponentName(context, RebootActionsPostBootReceiver.class);
		final int componentState = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

		logger.info("Setting component " + componentName + " to enabled=" + enable);

		// DONT_KILL_APP keeps the app's process running while the component state changes.
		context.getPackageManager().setComponentEnabledSetting(componentName, componentState, PackageManager.DONT_KILL_APP);
	}

	public List<PostRebootAction> getPendingActions(Context context) {
		File rebootDataDir = getRebootDataDir(context);
		List<PostRebootAction> actions = Lists.newArrayList();

		final LauncherMappings launcherMappings = new LauncherMappingsProvider(context).get();
		PostRebootActionFactory factory = new PostRebootActionFactory(context, this, launcherMappings);

		// Only names ending in .sbf become actions, one per file, in the order listFiles returns
		// them, which is unspecified.
		for (File dataFile: rebootDataDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(EXTENTION);
			}
		})) {
			String entryTypeName = FilenameUtils.getBaseName(dataFile.getName());
			// valueOf throws IllegalArgumentException if the base name is not an EntryType
			// constant. The factory throws for any type other than the two launcher ones. Either
			// exception stops the whole listing.
			EntryType entryType = EntryType.valueOf(entryTypeName);
			actions.add(factory.createRebootAction(entryType));
		}

		return actions;
	}
}
