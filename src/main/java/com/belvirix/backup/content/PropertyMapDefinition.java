package com.belvirix.backup.content;

import android.content.ContentValues;

import com.belvirix.collections.Lists;

import java.util.List;
import java.util.logging.Logger;

/**
 * Definition of a map of named properties of a backup item.
 * Allows various actions to be performed on an item's properties e.g.
 * Properties can be mapped, renamed or removed.
 *
 */
public class PropertyMapDefinition {
	private static final Logger logger = Logger.getLogger(PropertyMapDefinition.class.getName());
	private List<PropertyMapAction> mapActions;

    /**
     * Constructor
     * @param propertyMapActions The property map actions
     */
	public PropertyMapDefinition(PropertyMapAction[] propertyMapActions) {
		// Actions run in array order, so a later action sees the changes made by earlier ones.
		this.mapActions = Lists.newArrayList(propertyMapActions);
	}

    /**
     * Map the properties for the instance metadata
     * @param values The instance metadata
     */
	public void mapProperties(ContentValues values) {
		for(PropertyMapAction action : mapActions) {
			action.map(values);
		}
	}

    /**
     * A new (anonymous) {@link com.belvirix.backup.content.IPropertyFilter} for the defined property mapping
     * @return The implementation of IPropertyFilter
     */
	public IPropertyFilter getPropertyFilter() {
		// The filter accepts exactly the source names of the actions, including removed and
		// renamed-from names. Properties with no action are excluded.
		return new IPropertyFilter() {
			
			@Override
			public boolean include(String propertyName) {
				for(PropertyMapAction action : mapActions) {
					if(action.getSourcePropertyName().equals(propertyName)) {
						return true;
					}
				}
				return false;
			}
		};
	}

    /**
     * Create a PropertyMapAction which will remove a property from Content Values
     * @param propertyName The Property name
     * @return A new PropertyMapAction
     */
	public static PropertyMapAction newRemovePropertyMap(String propertyName) {
		return new RemovePropertyMapAction(propertyName);
	}

    /**
     * Create a PropertyMapAction which will map an existing property in Content Values
     * @param propertyName The Property name
     * @return A new PropertyMapAction
     */
	public static PropertyMapAction newIdentityPropertyMap(String propertyName) {
		return new NoopPropertyMapAction(propertyName);
	}

    /**
     * Create a PropertyMapAction which will rename a property in Content Values
     * @return A new PropertyMapAction
     */
	public static PropertyMapAction newRenamePropertyMap(String oldName, String newName) {
		return new RenamePropertyMapAction(oldName, newName);
	}

    /**
     * Interface for property map actions
     */
	public interface PropertyMapAction {

		String getSourcePropertyName();
		void map(ContentValues contentValues);
		
	}

    /**
     * Action which will perform no modification to the supplied property
     */
	public static class NoopPropertyMapAction implements PropertyMapAction {
		private final String propertyName;

		public NoopPropertyMapAction(String propertyName) {
			super();
			this.propertyName = propertyName;
		}

		@Override
		public String getSourcePropertyName() {
			return this.propertyName;
		}

		/**
		 * Leaves the value untouched. Its only effect is that the property passes the filter.
		 */
		@Override
		public void map(ContentValues contentValues) {
			PropertyMapDefinition.logger.finest("Identity property " + this.propertyName);
		}
		
	}

    /**
     * Action which will remove a property
     */
	public static class RemovePropertyMapAction implements PropertyMapAction {
		private final String propertyName;

		public RemovePropertyMapAction(String propertyName) {
			super();
			this.propertyName = propertyName;
		}

		@Override
		public String getSourcePropertyName() {
			return this.propertyName;
		}

		@Override
		public void map(ContentValues contentValues) {
			// Removing a key that is not present changes nothing.
			contentValues.remove(this.propertyName);
			PropertyMapDefinition.logger.finest("Removed property " + this.propertyName);
		}
		
	}

    /**
     * Action which will rename a source property
     */
	public static class RenamePropertyMapAction implements PropertyMapAction {
		private final String oldName;
		private final String newName;

		public RenamePropertyMapAction(String oldName, String newName) {
			super();
			this.oldName = oldName;
			this.newName = newName;
		}

		@Override
		public String getSourcePropertyName() {
			return this.oldName;
		}

		@Override
		public void map(ContentValues contentValues) {
			// If the old name is absent, nothing changes and an existing value under the new name
			// is kept.
			if(contentValues.containsKey(this.oldName)){
				// The type is not preserved: an Integer 5 is stored under the new name as the
				// String "5". Any value already under the new name is overwritten.
				String val = contentValues.getAsString(this.oldName);
				contentValues.remove(this.oldName);
				contentValues.put(this.newName, val);
				PropertyMapDefinition.logger.finest("Renamed property " + this.oldName + " to " + this.newName);
			}
			else{
				//oldName column doesn't exist
				PropertyMapDefinition.logger.finest("oldName doesn't exist. Skip rename " + this.oldName + " to " + this.newName);
			}
		}
	}

}
