package com.belvirix.codec;

/**
 * Provides the highest level of abstraction for Encoders.
 * <p>
 * This is the sister interface of {@link Decoder}. Every implementation of
 * Encoder provides this common generic interface which allows a user to pass a
 * generic Object to any Encoder implementation in the codec package.
 * </p>
 */
public interface Encoder {
	/**
	 * Encodes an "Object" and returns the encoded content as an Object. The
	 * Objects used here may be a byte[] or a String depending on the
	 * implementation used.
	 * 
	 * @param input
	 *            An object (such as a String) to encode.
	 * @return An "encoded" Object
	 * @throws EncoderException
	 *             If anything bad happens during the encoding process.
	 */
	Object encode(Object input) throws EncoderException;
}
