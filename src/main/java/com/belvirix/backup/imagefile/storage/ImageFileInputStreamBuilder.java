/*
 * Stacks read layers over a storage stream to undo how an image body was stored: an 8192-byte
 * buffer, then AES decryption when a salt was set, then zlib inflation or a second buffer.
 * encryptWithPassword or encryptWithKey configures decryption, and useCompression, which defaults
 * to on, configures inflation. build() returns an ImageFileInputStream that reads from the top
 * layer and also holds each intermediate layer.
 */
package com.belvirix.backup.imagefile.storage;

import com.belvirix.io.InputStreamWithPosition;
import com.belvirix.security.AesCipherBuilder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;

public class ImageFileInputStreamBuilder {
	private byte[] saltBytes;
	private byte[] keyBytes;
	private String password;

	InputStreamWithPosition storageStream;
	boolean useCompression;

	public ImageFileInputStreamBuilder(
			InputStreamWithPosition storageStream) {
		this.storageStream = storageStream;
		// Compression defaults to on, so a caller with uncompressed data must call
		// useCompression(false).
		this.useCompression = true;
	}

	/**
	 * An empty password is rejected with IllegalArgumentException. A null password fails at
	 * length() with a NullPointerException instead.
	 */
	public ImageFileInputStreamBuilder encryptWithPassword(byte[] salt, String password) {
		if (salt == null) {
			throw new IllegalArgumentException("salt cannot be null");
		}
		
		if (password.length() == 0) {
			throw new IllegalArgumentException("password cannot be empty");
		}
		
		this.saltBytes = salt;
		this.password = password;
		return this;
	}

	/**
	 * If both encryptWithPassword and encryptWithKey are called, build uses the password, because
	 * it checks the password first.
	 */
	public ImageFileInputStreamBuilder encryptWithKey(byte[] saltBytes, byte[] keyBytes) {
		if (saltBytes == null) {
			throw new IllegalArgumentException("saltBytes cannot be null");
		}

		if (keyBytes == null) {
			throw new IllegalArgumentException("keyBytes cannot be empty");
		}

		this.saltBytes = saltBytes;
		this.keyBytes = keyBytes;
		return this;
	}
	
	public ImageFileInputStreamBuilder useCompression(boolean use) {
		this.useCompression = use;
		return this;
	}

	public ImageFileInputStream build() throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {
        InputStream prevStream = storageStream;

        BufferedInputStream bufferStream = new BufferedInputStream(prevStream, 8192);
        prevStream = bufferStream;

		CipherInputStream encryptedStream = null;
		// The salt alone switches decryption on. Both setters reject a null salt, so a non-null
		// salt means one of them was called.
		if (saltBytes != null) {
			Cipher aesCipher;
			if (password != null) {
				aesCipher = new AesCipherBuilder()
						.withSalt(saltBytes)
						.usingPassword(password)
						.buildDecryptor();
			} else {
				aesCipher = new AesCipherBuilder()
						.withSalt(saltBytes)
						.usingKey(keyBytes)
						.buildDecryptor();
			}
			encryptedStream = new CipherInputStream(prevStream, aesCipher);
            prevStream = encryptedStream;
		}

        InflaterInputStream compressionStream = null;
        if (useCompression) {
			// An InflaterInputStream given its own Inflater does not end that Inflater on close.
			// This subclass calls end() itself so the native inflater memory is released when the
			// stream closes.
			compressionStream = new InflaterInputStream(prevStream, new Inflater(), 8192) {
				@Override
				public void close() throws IOException {
					try {
						super.close();
					} finally {
						inf.end();
					}
				}
			};
            prevStream = compressionStream;
        }
        else {
            // Without compression, the decrypted or raw bytes get a buffer of their own, so the
            // top layer is buffered either way.
            BufferedInputStream nonCompressedBufferStream = new BufferedInputStream(prevStream, 8192);
            prevStream = nonCompressedBufferStream;
        }

        // Hands the result every layer. encryptedStream and compressionStream are null when that
        // layer was not built.
        ImageFileInputStream imageStream = new ImageFileInputStream(prevStream);
        imageStream.setStorageStream(storageStream);
        imageStream.setCipherInputStream(encryptedStream);
        imageStream.setBufferStream(bufferStream);
        imageStream.setInflaterInputStream(compressionStream);

		return imageStream;
	}
}
