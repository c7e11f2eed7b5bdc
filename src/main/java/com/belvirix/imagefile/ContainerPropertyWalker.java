/*
 * Visits each property of a container that has been read, handing it first to an optional
 * inspector and then to the walk listener through the typed overload that matches its stored value
 * type.
 */
package com.belvirix.imagefile;

import java.util.Map;

public class ContainerPropertyWalker {

	/**
	 * Required: Walk calls it for every property without a null check.
	 */
	private ContainerWalkListener onWalkListener;
	private PropertyInspector propertyInspector;
	private final BufferedContainer container;
	
	public ContainerPropertyWalker(BufferedContainer container) {
		this.container = container;
	}

	public void setOnWalkListener(ContainerWalkListener onWalkListener) {
		this.onWalkListener = onWalkListener;		
	}

	public void setPropertyInspector(PropertyInspector propertyListener) {
		this.propertyInspector = propertyListener;
	}

	/**
	 * The container must be in read mode and already read, otherwise getProperties is null; any
	 * exception from a callback stops the walk and propagates.
	 */
	public void Walk() throws Exception {
		
		// HashMap iteration order is unspecified, so properties are not visited in file order.
		for(Map.Entry<String, PropertyValue> entry : container.getProperties().entrySet()) {
			
			if(propertyInspector != null)
				propertyInspector.onProperty(entry.getKey(), entry.getValue());
			
			switch(entry.getValue().getValueType()) {
			case BoolType:
				onWalkListener.Property(entry.getKey(), entry.getValue().getBoolValue());
				break;
			case ByteType:
				onWalkListener.Property(entry.getKey(), entry.getValue().getByteValue());
				break;
			case Int16Type:
				onWalkListener.Property(entry.getKey(), entry.getValue().getInt16Value());
				break;
			case Int32Type:
				onWalkListener.Property(entry.getKey(), entry.getValue().getInt32Value());
				break;
			case Int64Type:
				onWalkListener.Property(entry.getKey(), entry.getValue().getInt64Value());
				break;
			case StringType:
				onWalkListener.Property(entry.getKey(), entry.getValue().getStringValue());
				break;
			case BinType:
				onWalkListener.Property(entry.getKey(), entry.getValue().getBinValue());
				break;
			}
		}
	}

}
