/*
 * Builds the decoding chain over a storage stream. Decryption comes first when encryptWith has
 * supplied a salt, then inflation when compression is on, which is the default. With both on, the
 * chain is storage, CipherInputStream, InflaterInputStream, and the result wraps the outermost
 * one; with neither, it wraps storage directly. The storage, cipher and inflater streams are also
 * passed to the result through its setters, with null for any stage left out.
 */
package com.belvirix.imagefile.storage;

import com.belvirix.security.AesCipherBuilder;

import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;

public class ImageFileInputStreamBuilder {
	private byte[] SaltBytes;
	private String Password;
	boolean UseCompression;
	
	InputStream storageStream;

	public ImageFileInputStreamBuilder(InputStream storageStream) {
		this.storageStream = storageStream;
		this.UseCompression = true;
	}
	
	
	/**
	 * A null salt is rejected here because build uses a non-null salt as the sign that encryption
	 * is wanted.
	 */
	public ImageFileInputStreamBuilder encryptWith(byte[] salt, String password) {
		if (salt == null)
		{
			throw new java.lang.IllegalArgumentException("salt cannot be null");
		}
		
		if (password.length() == 0)
		{
			throw new java.lang.IllegalArgumentException("password cannot be empty");
		}
		
		this.SaltBytes = salt;
		this.Password = password;
		
		return this;
	}
	
	public ImageFileInputStreamBuilder useCompression(boolean use) {
		this.UseCompression = use;
		return this;
	}
	
	public ImageFileInputStream build() throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {
		InputStream prevStream = storageStream;
		
		CipherInputStream encryptedStream = null;
		
		// Encryption depends only on the salt, which encryptWith alone sets, so the password is
		// never read without it.
		if (this.SaltBytes != null)
		{
			Cipher aesCipher = new AesCipherBuilder().withSalt(this.SaltBytes).usingPassword(this.Password).buildDecryptor();
			
			
			// Decryption sits next to the raw storage, so the stored bytes are expected to be
			// compressed first and encrypted second.
			encryptedStream = new CipherInputStream(prevStream, aesCipher);
			prevStream = encryptedStream;
		}
		
		InflaterInputStream compressionStream = null;
		if (this.UseCompression)
		{
			// The stream's own Inflater is ended when the stream is closed.
			compressionStream = new InflaterInputStream(prevStream);
			prevStream = compressionStream;
		}
		
		ImageFileInputStream imageStream = new ImageFileInputStream(prevStream);
		imageStream.setStorageStream(storageStream);
		imageStream.setCipherInputStream(encryptedStream);
		imageStream.setInflaterInputStream(compressionStream);
		
		return imageStream;
	}
}
