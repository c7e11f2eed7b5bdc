/*
 * Finds, measures and deletes groups of part files named baseName.1, baseName.2 and so on within
 * one directory. getFiles is the core: it probes names from .1 upward until one is missing, then
 * lists the directory with MultiPartFilenameFilter and fails if more numbered parts exist than the
 * unbroken run it found. The length, exists and getFilesFromFullPath helpers build on getFiles.
 * The overloads without a FileSystem use the static FILE_SYSTEM. delete relies only on the filter,
 * so it removes numbered parts even when the sequence has gaps.
 */
package com.belvirix.io.multipart;

import com.belvirix.collections.Lists;
import com.belvirix.io.DefaultFileSystem;
import com.belvirix.io.FileSystem;
import com.belvirix.io.FilenameUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiPartFileUtils
{
	public static FileSystem FILE_SYSTEM = new DefaultFileSystem();
	
	/**
	 * Returns false only when getFiles throws FileNotFoundException, that is when part 1 is
	 * absent; a gap in the sequence raises a plain IOException, which propagates to the caller.
	 */
	public boolean exists(File baseDir, String baseName) throws IOException
	{
		boolean exists = true;

		try
		{
			getFiles(baseDir, baseName);
		}
		catch (FileNotFoundException e)
		{
			exists = false;
		}

		return exists;
	}
	
	public static void delete(File firstPart)
	{
		delete(FILE_SYSTEM, firstPart);
	}
	
	public static void delete(FileSystem fs, File firstPart)
	{
		// Unlike length, this uses the whole name from getName as baseName, with no extension
		// removed.
		String fname = firstPart.getPath();
		File baseDir = new File(FilenameUtils.getFullPath(fname));
		String baseName = FilenameUtils.getName(fname);
		
		delete(fs, baseDir, baseName);
	}
	
	public static void delete(File baseDir, String baseName)
	{
		delete(FILE_SYSTEM, baseDir, baseName);
	}
	
	public static void delete(FileSystem fs, File baseDir, String baseName)
	{
		File[] files = fs.listFiles(baseDir, new MultiPartFilenameFilter(
				baseDir, baseName));
		
		for (File file : files)
		{
			fs.delete(file);
		}
	}

	public static long length(File firstPart) throws IOException
	{
		return length(FILE_SYSTEM, firstPart);
	}
	
	public static long length(FileSystem fileSystem, File firstPart) throws IOException
	{
		String fname = firstPart.getPath();
		
		File baseDir = new File(FilenameUtils.getFullPath(fname));
		// The path must name part 1; for a path ending in app.1, the extension check passes and
		// baseName becomes app.
		if (!FilenameUtils.getExtension(fname).equals("1"))
		{
			throw new IOException("Must provider first part of multi part file");
		}
		String baseName = FilenameUtils.getBaseName(FilenameUtils.getName(fname));
		
		return length(fileSystem, baseDir, baseName);
	}
	
	public static long length(File baseDir, String baseName) throws IOException
	{
		return length(FILE_SYSTEM, baseDir, baseName);
	}
	
	public static long length(FileSystem fileSystem, File baseDir, String baseName) throws IOException
	{
		long len = 0;

		for (File file : getFiles(fileSystem, baseDir, baseName))
		{
			len += fileSystem.length(file);
		}

		return len;
	}

	public static List<File> getFilesFromFullPath(File fullPath)
			throws IOException
	{
		return getFilesFromFullPath(FILE_SYSTEM, fullPath);
	}
	
	public static List<File> getFilesFromFullPath(FileSystem fileSystem, File firstPart)
			throws IOException
	{
		String fname = firstPart.getPath();
		
		File baseDir = new File(FilenameUtils.getFullPath(fname));
		String baseName = FilenameUtils.getName(fname);
		
		return getFiles(fileSystem, baseDir, baseName);
	}
	
	public static List<File> getFiles(File baseDir, String baseName)
			throws IOException
	{
		return getFiles(FILE_SYSTEM, baseDir, baseName);
	}

	public static List<File> getFiles(FileSystem fileSystem, File baseDir, String baseName)
			throws IOException
	{
		List<File> files = Lists.newArrayList();

		int seq = 1;
		// For baseName app, the probe starts at app.1, and app.2, app.3 and so on follow in the
		// loop.
		File firstPart = new File(baseDir, baseName + FilenameUtils.EXTENSION_SEPARATOR_STR + seq);

		if (!fileSystem.exists(firstPart))
		{
			throw new FileNotFoundException(
					"Can't find first part of multi part file "
							+ firstPart.getPath());
		}

		files.add(firstPart);

		seq++;
		boolean haveFile = true;

		// Stops at the first number that does not exist; with parts 1, 2 and 4 present, only app.1
		// and app.2 are collected.
		while (haveFile)
		{
			File file = new File(baseDir, baseName + FilenameUtils.EXTENSION_SEPARATOR_STR + seq);

			if (!fileSystem.exists(file))
			{
				haveFile = false;
			}
			else
			{
				files.add(file);
			}

			seq++;		
		}

		File[] listFiles = fileSystem.listFiles(baseDir, new MultiPartFilenameFilter(
				baseDir, baseName));

		// In the 1, 2, 4 example, the listing finds three parts against two collected, so this
		// throws. Any name whose suffix parses as an int, such as app.07, also counts in the
		// listing.
		if (listFiles.length > files.size()) 
		{
			throw new IOException("Missing sequence in file " + firstPart.getPath());
		}
		
		// The probe already adds parts in ascending order; the comparator orders them by numeric
		// extension, so app.10 follows app.9 rather than app.1.
		Collections.sort(files, new MultiPartFileComparator());

		return files;
	}
	

	/**
	 * Accepts baseName.N in baseDir where the whole text after "baseName." parses as an int. Names
	 * with other extensions, or more dots after baseName, are rejected.
	 */
	public static class MultiPartFilenameFilter implements FilenameFilter
	{
		private final File baseDir;
		private final String baseName;
		/**
		 * Records the largest part number accepted so far; it accumulates across accept calls, so
		 * each listing above builds a new filter.
		 */
		int maxSeq;
		
		public MultiPartFilenameFilter(File baseDir, String baseName)
		{
			this.baseDir = baseDir;
			this.baseName = baseName;
			this.maxSeq = 0;
		}
		
		@Override
		public boolean accept(File dir, String filename)
		{
			boolean accept = false;
			
			// only parts named baseName.<number>, not other names that merely share the prefix
			if ( dir.equals(baseDir) && 
				 filename.startsWith(baseName + FilenameUtils.EXTENSION_SEPARATOR_STR) )
			{
				// ext is everything after "baseName."; parseInt rejects empty text and further
				// dots, as in app.2.bak, but it accepts a leading sign, as in app.-1 or app.+3.
				String ext = filename.substring(baseName.length() + FilenameUtils.EXTENSION_SEPARATOR_STR.length());

				try
				{
					int i = Integer.parseInt(ext);
					
					if (i > maxSeq)
					{
						maxSeq = i;
					}
					
					accept = true;
				} catch (NumberFormatException ignore)
				{}
			}
			
			return accept;
		}
		
	}

	public static class MultiPartFileComparator implements Comparator<File>
	{
		public int compare(File file1, File file2)
		{

			String baseDir1 = FilenameUtils.getFullPath(file1.getPath());
			String baseDir2 = FilenameUtils.getFullPath(file2.getPath());
			
			if (!baseDir1.equals(baseDir2))
			{
				throw new IllegalArgumentException("Files do not have the same base dir");
			}

			// getBaseName drops the extension, so app.2 and app.10 both give app and pass this
			// check.
			String baseName1 = FilenameUtils.getBaseName(file1.getPath());
			String baseName2 = FilenameUtils.getBaseName(file2.getPath());
			
			if (!baseName1.equals(baseName2))
			{
				throw new IllegalArgumentException("Files do not have the same base name");
			}

			String ext1 = FilenameUtils.getExtension(file1.getPath());
			String ext2 = FilenameUtils.getExtension(file2.getPath());
			
			// Integer.valueOf throws NumberFormatException on a non-numeric extension; the files
			// that getFiles builds always end in a number.
			Integer seq1 = Integer.valueOf(ext1);
			Integer seq2 = Integer.valueOf(ext2);
			
			return seq1.compareTo(seq2);
		}
	}

	
}
