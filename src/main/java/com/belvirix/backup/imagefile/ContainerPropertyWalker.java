/*
 * Visits every property of a BufferedContainer and reports each one to a ContainerWalkerListener,
 * optionally to a PropertyInspector first. For each property the order is inspector, then
 * onPropertyValue with the wrapped value, then the one typed onProperty overload matching its
 * ContainerValueType. Properties come in the iteration order of the container's HashMap, which is
 * not insertion order.
 */
package com.belvirix.backup.imagefile;

import java.util.Map;

public class ContainerPropertyWalker
{

	private PropertyInspector propertyInspector;
	private final BufferedContainer container;
	private ContainerWalkerListener walkerListener;
	
	public ContainerPropertyWalker( BufferedContainer container, ContainerWalkerListener walkerListener )
	{
		this.container = container;
		this.walkerListener = walkerListener;
	}
	
	/**
	 * Optional; when unset, walk skips the inspector step.
	 */
	public void setPropertyInspector( PropertyInspector propertyInspector )
	{
		this.propertyInspector = propertyInspector;
	}
	
	public void walk() throws ImageFileFormatException
	{
		for (Map.Entry<String, PropertyValue> entry : container.getProperties().entrySet())
		{
			if( this.propertyInspector != null )
				propertyInspector.onProperty( entry.getKey(), entry.getValue() );

			walkerListener.onPropertyValue( entry.getKey(), entry.getValue() );
			
			// Each of the seven ContainerValueType constants has a case, so every property gets
			// exactly one typed callback, e.g. an Int16Type value reaches the short overload.
			switch(entry.getValue().getValueType())
			{
				case BoolType:
					walkerListener.onProperty( entry.getKey(), entry.getValue().getBoolValue());
					break;
				case ByteType: 
					walkerListener.onProperty( entry.getKey(), entry.getValue().getByteValue());
					break;
				case Int16Type: 
					walkerListener.onProperty( entry.getKey(), entry.getValue().getInt16Value());
					break;
				case Int32Type: 
					walkerListener.onProperty( entry.getKey(), entry.getValue().getInt32Value());
					break;
				case Int64Type: 
					walkerListener.onProperty( entry.getKey(), entry.getValue().getInt64Value());
					break;
				case StringType: 
					walkerListener.onProperty( entry.getKey(), entry.getValue().getStringValue());
					break;
				case BinType: 
					walkerListener.onProperty( entry.getKey(), entry.getValue().getBinValue());
					break;
			}
		}
	}
}
