/*
 * Whitelist filter where include is true only for names passed to the constructor.
 */
package com.belvirix.backup.content;

import java.util.HashSet;

public class IncludePropertyFilter implements IPropertyFilter {
	HashSet<String> filter;
	
	public IncludePropertyFilter(String[] names)
	{
		filter = new HashSet<String>(names.length);
		
		// Matching is exact and case-sensitive through the HashSet, and duplicate names collapse
		// into one.
		for(String name : names) filter.add(name);
	}

	@Override
	public boolean include(String name) {
		return filter.contains(name);
	}

}
