/*
 * Includes a property only when both wrapped filters include it; the second filter is not
 * consulted once the first rejects the name.
 */
package com.belvirix.content;

import com.belvirix.backup.content.IPropertyFilter;

public class CompositePropertyFilter implements IPropertyFilter {
	private IPropertyFilter propertyFilter1;
	private IPropertyFilter propertyFilter2;
	
	public CompositePropertyFilter(IPropertyFilter propertyFilter1, IPropertyFilter propertyFilter2) {
		this.propertyFilter1 = propertyFilter1;
		this.propertyFilter2 = propertyFilter2;
	}

	@Override
	public boolean include(String propertyName) {
		return this.propertyFilter1.include(propertyName) && this.propertyFilter2.include(propertyName);
	}
}
