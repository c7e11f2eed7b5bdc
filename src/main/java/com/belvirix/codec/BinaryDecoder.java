package com.belvirix.codec;

/**
 * A <code>BinaryDecoder</code> converts bytes to bytes.
 */
public interface BinaryDecoder extends Decoder {
	/**
	 * Decodes a byte array and returns bytes.
	 * 
	 * @param bytes
	 *            A byte array to decode
	 * @return A byte array containing the decoded data
	 * @throws DecoderException
	 *             A decoder exception can be thrown for any number of reasons.
	 *             Some good candidates are that the parameter passed is not the
	 *             correct type for the implementation or that the byte array
	 *             was not encoded using the corresponding encoder.
	 */
	byte[] decode(byte[] bytes) throws DecoderException;
}
