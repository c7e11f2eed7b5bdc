/*
 * Keeps the providers from a map keyed by EntryType, dropping every provider for which the filter
 * returns true, so the predicate names providers to exclude. getProvider returns null for an entry
 * type whose provider was dropped or never present.
 */
package com.belvirix.backup.provider;

import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.collections.Maps;
import com.belvirix.util.Predicate;

import java.util.Iterator;
import java.util.Map;

public class GuiceProviderContainer<E extends IProvider>
    implements IProviderContainer<E> {

  private final Map<EntryType, E> providers = Maps.newHashMap();
  
  public GuiceProviderContainer(Map<EntryType, E> providers, Predicate<E> providerFilter) {
    for(Map.Entry<EntryType, E> entry : providers.entrySet()) {
      if(!providerFilter.apply(entry.getValue())){
        this.providers.put(entry.getKey(), entry.getValue());
      }
    }
  }
  
  @Override
  public E getProvider(EntryType entryType) throws UnsupportedOperationException {
    return this.providers.get(entryType);
  }

  @Override
  public Iterator<E> iterator() {
    return providers.values().iterator();
  }

}
