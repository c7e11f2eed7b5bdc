/*
 * Wraps a list of filter items that can be shared with a ProviderContext under a name. The factory
 * methods differ only on a missing name: createFromContext makes an empty list and puts it into
 * the context, createFromContextOrThrow throws IllegalStateException, and createIfExists returns
 * null. create builds a standalone empty wrapper.
 */
package com.belvirix.backup.provider;

import java.util.ArrayList;
import java.util.List;

public class FilterList<T> {
  private List<T> filterList;
  
  public FilterList() {
    filterList = new ArrayList<T>();
  }
  
  /**
   * Keeps the given list itself rather than copying it, so add and addAll write straight into that
   * list; a null list is stored as is and fails only when used.
   */
  public FilterList(List<T> filterList) {
    this.filterList = filterList;
  }
  
  public static <T> FilterList<T> createFromContext
              (ProviderContext providerContext, String listName) {
    FilterList<T> retVal;
    
    if (providerContext.containsKey(listName)) {
      List<T> currentFilters = providerContext.getList(listName);
      retVal =  new FilterList<T>(currentFilters);
    } else {
      retVal =  new FilterList<T>();
      providerContext.putList(listName, retVal.getList());
    }
    
    return retVal;
  }
  
  public static <T> FilterList<T> createFromContextOrThrow
                  (ProviderContext providerContext, String listName) {
    if (!providerContext.containsKey(listName)) {
      throw new IllegalStateException("Filter List " + listName + " is missing from context");
    }
    
    return new FilterList<T>(providerContext.<T>getList(listName));
  }
  
  public static <T> FilterList<T> createIfExists(ProviderContext providerContext, String listName) {
    FilterList<T> retVal = null;
    
    if (providerContext.containsKey(listName)) {
      List<T> currentFilters = providerContext.getList(listName);
      retVal =  new FilterList<T>(currentFilters);
    }
    
    return retVal;
  }
  
  public static <T> FilterList<T> create() {
    return new FilterList<T>();
  }
  
  public List<T> getList() {
    return filterList;
  }
  
  public void addAll(FilterList<T> items) {
    filterList.addAll(items.getList());
  }
  
  public void add(T item) {
    filterList.add(item);
  }
  
  public void addToContext(ProviderContext providerContext, String listName) {
    providerContext.putList(listName, filterList);
  }
}
