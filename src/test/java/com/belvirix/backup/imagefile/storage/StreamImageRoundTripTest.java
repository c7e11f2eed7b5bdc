/*
 * Checks the stream writer and reader against each other. Values of each width, strings and raw
 * bytes are written in one chained run to a byte buffer and read back in the same order. The
 * string length limit is then checked on write, and a bad length is checked on read.
 */
package com.belvirix.backup.imagefile.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.belvirix.backup.imagefile.ImageFileFormatException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class StreamImageRoundTripTest {

	@Test
	public void valuesWrittenAreReadBackInOrder() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each write returns the writer so calls chain. The null and the empty string are written
		// one after the other, and the reader must tell them apart.
		new StreamImageWriter(out).writeBoolean(true).writeByte((byte) 7).writeInt16((short) -2)
				.writeInt32(123456).writeInt64(1L << 40).writeUTF8String("h\u00e9llo").writeUTF8String(null)
				.writeUTF8String("").writeBytes(new byte[] { 1, 2, 3 }).flush();

		StreamImageReader reader = new StreamImageReader(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(true, reader.readBoolean());
		assertEquals(7, reader.readByte());
		assertEquals(-2, reader.readInt16());
		assertEquals(123456, reader.readInt32());
		assertEquals(1L << 40, reader.readInt64());
		assertEquals("h\u00e9llo", reader.readUTF8String());
		assertNull(reader.readUTF8String());
		assertEquals("", reader.readUTF8String());
		// The reader is given the count; these three bytes are the last in the buffer.
		assertArrayEquals(new byte[] { 1, 2, 3 }, reader.readBytes(3));
	}

	@Test
	public void stringLengthLimitsAreEnforcedBothWays() throws Exception {
		StringBuilder tooLong = new StringBuilder();
		// 20000 characters is under 32767, but each 'é' is two bytes in UTF-8, so the encoded
		// length is 40000; the limit is therefore on encoded bytes, not characters.
		for (int i = 0; i < 20000; i++) tooLong.append('\u00e9');
		try {
			new StreamImageWriter(new ByteArrayOutputStream()).writeUTF8String(tooLong.toString());
			fail("a string over 32767 encoded bytes was written");
		} catch (IllegalArgumentException expected) {
		}

		// Two bytes placed where a string starts; the reader must refuse them with its format
		// exception rather than return a string.
		byte[] corrupt = { (byte) 0xff, (byte) 0xf0 };
		try {
			new StreamImageReader(new ByteArrayInputStream(corrupt)).readUTF8String();
			fail("a negative length was accepted");
		} catch (ImageFileFormatException expected) {
		}
	}
}
