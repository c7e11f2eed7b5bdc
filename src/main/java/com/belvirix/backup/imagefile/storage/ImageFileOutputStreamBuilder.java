/*
 * Assembles the layered output chain for an image file. Chainable setters record salt, password or
 * key and compression choices, and build wraps the storage stream from the inside out. It returns
 * an ImageFileOutputStream that writes into the outermost layer and reports position from the
 * storage stream. Build reads the fields only when it is called, so all setters must come first.
 * Each build call makes new layers over the same storage stream.
 */
package com.belvirix.backup.imagefile.storage;

import com.belvirix.io.OutputStreamWithPosition;
import com.belvirix.security.AesCipherBuilder;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

/**
 * Builds the chain as deflate (or a 16 KB buffer) -> encrypt -> 8 KB buffer -> file. Data is
 * compressed before it is encrypted.
 */
public class ImageFileOutputStreamBuilder {
	private byte[] SaltBytes;
	private String Password;
	private byte[] KeyBytes;
	boolean UseCompression;
	/**
	 * Stays Deflater.DEFAULT_COMPRESSION unless useCompressionLevel is called.
	 */
	private int CompressionLevel = Deflater.DEFAULT_COMPRESSION;
	
	OutputStreamWithPosition storageStream;

	public ImageFileOutputStreamBuilder(OutputStreamWithPosition storageStream) {
		this.storageStream = storageStream;
		
		// A fresh builder therefore deflates at the default level without encrypting.
		this.UseCompression = true;
	}
	
	public ImageFileOutputStreamBuilder encryptWithPassword(byte[] salt, String password) {
		if (salt == null)
		{
			throw new java.lang.IllegalArgumentException("salt cannot be null");
		}
		
		// Only emptiness is checked; the salt's length and contents are passed on unchecked.
		if (password.length() == 0)
		{
			throw new java.lang.IllegalArgumentException("password cannot be empty");
		}
		
		this.SaltBytes = salt;
		this.Password = password;
		
		return this;
	}
	
	public ImageFileOutputStreamBuilder encryptWithKey(byte[] saltBytes, byte[] keyBytes) {
		if (saltBytes == null)
		{
			throw new java.lang.IllegalArgumentException("saltBytes cannot be null");
		}
		
		if (keyBytes == null)
		{
			throw new java.lang.IllegalArgumentException("keyBytes cannot be null");
		}
		
		// Any password left by an earlier encryptWithPassword call stays set, so it still wins
		// over this key in build.
		this.SaltBytes = saltBytes;
		this.KeyBytes = keyBytes;
		
		return this;
	}
	
	public ImageFileOutputStreamBuilder useCompression(boolean use) {
		this.UseCompression = use;
		return this;
	}
	
	public ImageFileOutputStreamBuilder useCompressionLevel(int level) {
		// Validate the level
		if (level != Deflater.DEFAULT_COMPRESSION
				&& (level < Deflater.BEST_SPEED || level > Deflater.BEST_COMPRESSION) ) {
			throw new java.lang.IllegalArgumentException ("Compression level must be between BEST_SPEED (1) and BEST_COMPRESSION (9) or DEFAULT_COMPRESSION(-1)");
		}
		// Setting a level also switches compression on, even after useCompression(false).
		this.UseCompression = true;
		this.CompressionLevel = level;
		return this;
	}
	
	public ImageFileOutputStream build() throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {
		// prevStream always holds the current outermost layer; each new layer wraps it, so the
		// last layer added is the first to see written data.
		OutputStream prevStream = storageStream;
		
		// Always use buffered stream
		BufferedOutputStream bufferStream = new BufferedOutputStream(prevStream, 8*1024);
		prevStream = bufferStream;
		
		CipherOutputStream encryptedStream = null;
		
		// Encryption is added only when encryptWithPassword or encryptWithKey has supplied a salt.
		// A password takes precedence over a key.
		if (this.SaltBytes != null)
		{
			Cipher aesCipher;
			// For example, encryptWithPassword(s1, "pw") then encryptWithKey(s2, k) builds the
			// cipher from s2 and "pw", ignoring k.
			if (this.Password != null) {
				aesCipher = new AesCipherBuilder().withSalt(this.SaltBytes).usingPassword(this.Password).buildEncryptor();
			} else {
				aesCipher = new AesCipherBuilder().withSalt(this.SaltBytes).usingKey(this.KeyBytes).buildEncryptor();
			}
			
			// The cipher sits above the 8 KB buffer, so ciphertext is gathered there before it
			// reaches the file.
			encryptedStream = new CipherOutputStream(prevStream, aesCipher);
			prevStream = encryptedStream;
		}
		
		DeflaterOutputStream compressionStream = null;
		
		if (this.UseCompression)
		{
			compressionStream = new DeflaterOutputStream(prevStream, new Deflater(this.CompressionLevel));
			prevStream = compressionStream;
		}
		else
		{
			// Without compression, put a bigger buffer in front of the (possibly encrypted) stream
			BufferedOutputStream nonCompressedBufferStream = new BufferedOutputStream(prevStream, 16*1024);
			prevStream = nonCompressedBufferStream;
		}
		
		// Writes enter at prevStream, the deflater or the 16 KB buffer, while the setters only
		// hand over references used for position and bookkeeping.
		ImageFileOutputStream imageStream = new ImageFileOutputStream(prevStream);
		imageStream.setStorageStream(storageStream);
		imageStream.setBufferStream(bufferStream);
		imageStream.setCipherOutputStream(encryptedStream);
		imageStream.setDeflaterOutputStream(compressionStream);
		
		return imageStream;
	}
}
