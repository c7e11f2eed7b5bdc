package com.belvirix.codec;

/**
 * Defines a common encoding interface for bytes.
 * <p>
 * Although this interface supports numerous types of encodings, Base64 encoding
 * is the most common. Base32, UUEncoding, Quoted-Printable encoding, etc could
 * be implemented here.
 * </p>
 * 
 */
public interface BinaryEncoder extends Encoder {
	/**
	 * Encodes a byte array.
	 * 
	 * @param bytes
	 *            A byte array to be encoded.
	 * @return A byte array containing the encoded data
	 * @throws EncoderException
	 *             An encoder exception is thrown if the encoder experiences a
	 *             failure condition during the encoding process.
	 */
	byte[] encode(byte[] bytes) throws EncoderException;
}
