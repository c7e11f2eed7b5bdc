/*
 * Runs the spritebu binary at a fixed system path as a child process to back up or restore one
 * package's settings, passing every parameter as a command-line argument. backup and restore build
 * the argument list with buildArgs, which also registers a new token with SpriteBuAuthReceiver and
 * passes it as -t; launch then executes the list and waits for the exit code. installed reports
 * whether the binary is present and readable, and getBackupFile chooses where backup output goes.
 */
package com.belvirix.backup.appsettings;

import android.content.Context;

import com.belvirix.collections.Lists;
import com.belvirix.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

public class SpriteBuRunner
{
	private static final Logger logger = Logger.getLogger(SpriteBuRunner.class.getSimpleName());
	private static final String SPRITE_BU_PATH = "/system/xbin/spritebu";
	private static final String OPERATION_BACKUP = "backup";
	private static final String OPERATION_RESTORE = "restore";
	private static final String BACKUP_FILE_NAME = "appsettingdata.bin";
	
	private Context context;
	
	public SpriteBuRunner(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Deletes any previous backup file before running so the tool starts without it; a failed
	 * delete is ignored.
	 */
	public void backup(Package pkg) throws IOException
	{
		File backupFile = getBackupFile();
		if( backupFile.exists() )
		{
			backupFile.delete();
		}
		
		launch(
				buildArgs(
						pkg,
						OPERATION_BACKUP,
						backupFile)
				);
	}
	
	public void restore(Package pkg, File restore) throws IOException
	{
		launch(
				buildArgs(
						pkg,
						OPERATION_RESTORE,
						restore)
				);
	}
	
	public boolean installed()
	{
		File spriteBuBinary = new File(SPRITE_BU_PATH);
		
		return spriteBuBinary.exists() && spriteBuBinary.canRead();
	}
	
	/**
	 * The list starts with the executable path so the array can go straight to Runtime.exec. After
	 * it come the operation, -t token, -p package, -f file, then the -d and -e pairs from each
	 * filter, in that order.
	 */
	private String[] buildArgs(Package pkg, String operation, File backupFile)
	{
		List<String> args = Lists.newArrayList();
		args.add(SPRITE_BU_PATH);
		args.add(operation);
		
		args.add("-t");
		args.add(newToken());
		
		args.add("-p");
		args.add(pkg.getPackageName());

		args.add("-f");
		args.add(backupFile.getPath());

		if (pkg.hasDataTypeFilter()) {
			for (String dir : pkg.getDataTypeDirs()) {
				args.add("-d");
				args.add(FilenameUtils.ensurePathSeparator(dir));
			}
		}

		if (pkg.hasDirectoryFilter()) {
			for (String dir : pkg.getDirectories()) {
				args.add("-d");
				args.add(FilenameUtils.ensurePathSeparator(dir));
			}
		}

		if (pkg.hasFileFilter()) {
			for (String file : pkg.getFiles()) {
				args.add("-e");
				args.add(file);
			}
		}

		return args.toArray(new String[args.size()]);
	}

	/**
	 * Prefers the external cache directory and falls back to the internal one when
	 * getExternalCacheDir returns null, for example when external storage is unavailable.
	 */
	public File getBackupFile()
	{
		File cacheDir = context.getExternalCacheDir();

		if (cacheDir == null)
		{
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, BACKUP_FILE_NAME);
	}
	
	private String newToken()
	{
		String token = UUID.randomUUID().toString();
		SpriteBuAuthReceiver.setValidToken(token);
		return token;
	}
	
	/**
	 * Blocks until spritebu exits and treats only exit code 0 as success.
	 */
	protected void launch(String[] args) throws IOException
	{
		// hide the auth token value in the logged arguments
		String[] logArgs = args.clone();
		// The loop stops one short of the end so i + 1 is always a valid index. For [path, backup,
		// -t, abc] it replaces abc with ***, while args itself keeps the real token for exec.
		for (int i = 0; i + 1 < logArgs.length; i++)
		{
			if ("-t".equals(logArgs[i]))
			{
				logArgs[i + 1] = "***";
			}
		}
		logger.finest("{spritebu} Launching: [" + Arrays.toString(logArgs) + "]");
		Process proc = null;
		boolean exited = false;
		try
		{
			proc = Runtime.getRuntime().exec(args);

			int exitValue = proc.waitFor();
			exited = true;

			logger.finest("{spritebu} Exit Value: " + exitValue);

			// Only exit code 0 is accepted; any nonzero value counts as failure.
			if( exitValue != 0 )
			{
				throw new IOException("spritebu failed with exit code " + exitValue);
			}
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag before wrapping, so callers further up can still see
			// that the thread was interrupted.
			Thread.currentThread().interrupt();
			throw new IOException("spritebu was interrupted", e);
		}
		finally
		{
			// The child is destroyed only if waitFor never returned, as after an interrupt; proc
			// stays null if exec itself failed.
			if( !exited && proc != null )
			{
				try
				{
					proc.destroy();
				}
				catch(Exception e)
				{
				}
			}
		}
	}
}
