/*
 * Converts a Java-serialisable object to a Base64 string with standard object serialisation, and a
 * string made by serialise back to an object.
 */
package com.belvirix.util;

import com.belvirix.codec.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class DataSerialiser<T> {
	public String serialise(T instance) throws IOException {
		ObjectOutput objectOutput = null;
		
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			objectOutput = new ObjectOutputStream(outputStream);  
			objectOutput.writeObject(instance);
			// Flushing pushes buffered object data into the byte stream before toByteArray reads
			// it.
			objectOutput.flush();
			
		    return new String(Base64.encodeBase64String(outputStream.toByteArray()));
		} finally {
			if (objectOutput != null) {
				objectOutput.close();
			}
		}
	}
	
	public T deserialise(String dataStr) throws IOException, ClassNotFoundException {
		byte[] data = Base64.decodeBase64(dataStr);
		
		ObjectInput objectInput = null;
		
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
			objectInput = new ObjectInputStream(inputStream);
			
			// The cast is unchecked, so a stored object of another type fails with
			// ClassCastException only where the caller uses it as T.
			return (T) objectInput.readObject();
		} finally {
			if (objectInput != null) {
				objectInput.close();
			}
		}
	}
}
