/*
 * Iterable group of providers that can also be looked up by entry type.
 */
package com.belvirix.backup.provider;

import com.belvirix.backup.imagefile.EntryType;

public interface IProviderContainer<E extends IProvider> extends Iterable<E>{
  E getProvider(EntryType entryType) throws UnsupportedOperationException;
}
