/*
 * Extends the filtered container so iteration runs in priority order. The constructor applies the
 * same filter a second time to build a list, then sorts it with higher priorities first, e.g.
 * priorities 1, 5, 3 iterate as 5, 3, 1. getProvider still looks up by entry type through the
 * parent's map.
 */
package com.belvirix.backup.provider;

import com.google.inject.Inject;
import com.belvirix.backup.imagefile.EntryType;
import com.belvirix.collections.Lists;
import com.belvirix.util.Predicate;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GuiceProviderContainerPriority<E extends IPriorityProvider>
    extends GuiceProviderContainer<E> {

  private final List<E> orderedProviders = Lists.newArrayList();
  
  @Inject
  public GuiceProviderContainerPriority(Map<EntryType, E> providers, 
      Predicate<E> providerFilter) {
    super(providers, providerFilter);
    
    for(E provider : providers.values()) {
      if(!providerFilter.apply(provider)) {
        orderedProviders.add(provider);
      }
    }
    
    Collections.sort(orderedProviders, new PriComparator());
  }

  @Override
  public Iterator<E> iterator() {
    return orderedProviders.iterator();
  }
  
  class PriComparator implements Comparator<E> {

    @Override
    public int compare(E lhs, E rhs) {
      // Comparing rhs to lhs, reversed, sorts in descending order; providers with equal priority
      // keep their map order because Collections.sort is stable.
      return new Integer(rhs.getPriority()).compareTo(lhs.getPriority());
    } 
  }

}
