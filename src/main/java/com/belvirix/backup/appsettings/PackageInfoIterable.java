/*
 * Gives a lazily filtered view of the installed packages. The list is fetched once from
 * PackageManager when the object is built, and every iterator walks that same list, skipping any
 * package that a PackageFilter rejects. Each iterator looks one element ahead, so hasNext simply
 * checks whether a lookahead exists.
 */
package com.belvirix.backup.appsettings;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Logger;

public class PackageInfoIterable implements Iterable<PackageInfo>{
	private static final Logger logger = Logger.getLogger(PackageInfoIterable.class.getSimpleName());
	private Context context;
	private List<PackageInfo> packages;
	private PackageFilter[] filters;
	
	public PackageInfoIterable(final Context context, final PackageFilter[] filters) {
		this.context = context;
		this.filters = filters;
		// Flag 0 requests no optional PackageInfo data. Packages installed after this call are not
		// seen by any iterator created from this object.
		this.packages = context.getPackageManager().getInstalledPackages(0);
		logger.finest("{spritebu} PackageManager return " + this.packages.size() + " packages");
	}

	@Override
	public Iterator<PackageInfo> iterator() {
		return new PackageInfoIterator(context, packages.iterator(), filters);
	}
	
	class PackageInfoIterator implements Iterator<PackageInfo> {
		private PackageInfo next;
		private Context context;
		private Iterator<PackageInfo> iterator;
		private PackageFilter[] filters;
		
		PackageInfoIterator(final Context context, final Iterator<PackageInfo> iterator, final PackageFilter[] filters) {
			this.context = context;
			this.iterator = iterator;
			this.filters = filters;
			// Primes the lookahead so hasNext answers correctly before the first call to next.
			findNext();
		}

		@Override
		public boolean hasNext() {
			return next != null;
		}

		@Override
		public PackageInfo next() {
			if(next == null) {
				throw new NoSuchElementException("No more PackageInfos");
			}
			
			// Hands out the current lookahead and advances to the next unfiltered package before
			// returning.
			PackageInfo ret = next;
			findNext();
			return ret;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove() is not supported");
		}
		
		/**
		 * Leaves next as null when the underlying list runs out, and that null is what marks the
		 * iterator as exhausted.
		 */
		private void findNext() {
			next = null;
			
			while(iterator.hasNext()) {
				PackageInfo info = iterator.next();
				if(!filtered(info)) {
					next = info;
					break;
				}
			}
		}
		
		/**
		 * The first filter that returns true wins, so filter order decides which one is logged. A
		 * null filters array filters nothing.
		 */
		private boolean filtered(PackageInfo packageInfo) {
			if(filters != null) {
				for(PackageFilter filter : filters) {
					if(filter.filter(context, packageInfo)) {
						logger.info("Filtering " + packageInfo.packageName + " from applications settings (" + filter + ")");
						return true;
					}
				}
			}
			
			return false;
		}
		
	}
}
