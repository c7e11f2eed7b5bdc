/*
 * Predicate that accepts a backup provider only when its category is among the categories given to
 * the constructor, checked by set lookup.
 */
package com.belvirix.backup.provider;

import com.belvirix.backup.index.Category;
import com.belvirix.backup.provider.backup.IBackupProvider;
import com.belvirix.collections.Sets;
import com.belvirix.util.Predicate;

import java.util.HashSet;

public class CategoryProviderFilter implements
    Predicate<IBackupProvider> {

  private HashSet<Category> filteredCategories;
  
  public CategoryProviderFilter(Category... categories) {
    this.filteredCategories = Sets.newHashSet(categories);
  }
  
  /**
   * When passed as the filter to GuiceProviderContainer, a true result here drops the provider.
   */
  @Override
  public boolean apply(IBackupProvider provider) {
    // if the categories contains this categorry then return true;
    return filteredCategories.contains(provider.getCategory());
  }

}
