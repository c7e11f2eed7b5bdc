/*
 * Deletes older backup entries from a location so that only the newest matching ones survive.
 * purge opens a session first for Dropbox locations, fetches the entries passing the filter, sorts
 * them newest first by modified date, and removes each entry dated strictly before the
 * numberOfFilesToKeep-th newest. Nothing is removed when the count is at or below the limit.
 */
package com.belvirix.backup.location;

import com.belvirix.collections.Lists;
import com.belvirix.util.Predicate;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

public class DefaultPurgeStrategy implements IPurgeStrategy {
	private static Logger logger = Logger.getLogger(DefaultPurgeStrategy.class
			.getName());

	private final Predicate<ImageFileInfo> purgeFilter;
	private final int numberOfFilesToKeep;

	public DefaultPurgeStrategy(Predicate<ImageFileInfo> purgeFilter,
			int numberOfFilesToKeep) {
		this.purgeFilter = purgeFilter;
		this.numberOfFilesToKeep = numberOfFilesToKeep;
	}

	@Override
	public void purge(IOperationLocation location)
			throws OperationLocationException {
		if (location.getType().equals(OperationLocationType.Dropbox)) {
			location.beginSession();
		}
		List<ImageFileInfo> entries = location.getEntries(purgeFilter);
		if (entries.size() > numberOfFilesToKeep) {
			// Descending by modified date, so index numberOfFilesToKeep - 1 holds the oldest entry
			// to keep.
			Collections.sort(entries, new Comparator<ImageFileInfo>() {
				public int compare(ImageFileInfo entry1, ImageFileInfo entry2) {
					Long md1 = new Long(entry1.getModifiedDate());
					Long md2 = new Long(entry2.getModifiedDate());
					return md2.compareTo(md1);
				}
			});
			logger.finest("Purging all backups after "
					+ entries.get(numberOfFilesToKeep - 1).getDisplayName());
			// With dates 50, 40, 30, 20, 10 and 3 to keep, cutOff is 30 and only 20 and 10 are
			// removed; entries tied with the cutoff date stay, so more than the limit can remain.
			final long cutOff = entries.get(numberOfFilesToKeep - 1)
					.getModifiedDate();
			List<ImageFileInfo> purgeList = Lists.filter(entries,
					new Predicate<ImageFileInfo>() {
						public boolean apply(ImageFileInfo entry) {
							return entry.getModifiedDate() < cutOff;
						}
					});
			for (ImageFileInfo imageFileInfo : purgeList) {
				logger.finest("Purging " + imageFileInfo);
				location.removeEntry(imageFileInfo);
			}
		}
	}
}
