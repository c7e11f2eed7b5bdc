/*
 * Declares the ways to build an EntryHeader from an optional category, an entry type and an
 * optional version.
 */
package com.belvirix.backup.imagefile;

import com.belvirix.backup.index.Category;

public interface IEntryHeaderFactory {

    public abstract EntryHeader CreateHeader();

    /**
     * ImageEntryHeader uses this form through EntryHeaderFactory.getCurrent() to build its header.
     */
    public abstract EntryHeader CreateHeaderInternalWithTypeAndVersion(EntryType entryType, short version);

    public abstract EntryHeader CreateHeaderInternalWithType(EntryType entryType);

    public abstract EntryHeader CreateHeaderWithTypeAndVersion(Category category, EntryType entryType, short version);

    public abstract EntryHeader CreateHeaderWithType(Category category, EntryType entryType);

}
