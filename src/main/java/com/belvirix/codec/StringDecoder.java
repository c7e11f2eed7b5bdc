package com.belvirix.codec;

/**
 * A <code>StringDecoder</code> converts Strings to Strings.
 */
public interface StringDecoder extends Decoder {
	/**
	 * Decodes a String and returns a String.
	 * 
	 * @param string
	 *            A String to decode
	 * @return A a String containing the decoded data
	 * @throws DecoderException
	 *             A decoder exception can be thrown for any number of reasons.
	 *             Some good candidates are that the parameter passed is not the
	 *             correct type for the implementation or that the String was
	 *             not encoded using the corresponding encoder.
	 */
	String decode(String string) throws DecoderException;
}
