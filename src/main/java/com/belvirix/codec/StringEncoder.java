package com.belvirix.codec;

/**
 * Defines a common encoding interface for Strings.
 * <p>
 * Although this interface supports numerous types of encodings, Base64 encoding
 * is the most common. Base32, UUEncoding, Quoted-Printable encoding, etc could
 * be implemented here.
 * </p>
 * 
 */
public interface StringEncoder extends Encoder {
	/**
	 * Encodes a string.
	 * 
	 * @param string
	 *            A string to be encoded.
	 * @return An encoded string
	 * @throws EncoderException
	 *             An encoder exception is thrown if the encoder experiences a
	 *             failure condition during the encoding process.
	 */
	String encode(String string) throws EncoderException;
}
