/*
 * Wraps the stream that the Apache HttpMime multipart body is written to in a counting filter, so
 * the listener hears the running byte total after every write. Each writeTo call makes a new
 * counter, so the count starts at zero each time.
 */
package com.beltetec.sdk.android.http.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart entity that reports to a ProgressListener how many bytes have been written so far.
 */
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultipartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset,
			final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// The wrapper is made anew per call, so writing the entity a second time reports from zero
		// rather than continuing the earlier total.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public static interface ProgressListener {
		void transfered(long num);
	}

	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		/**
		 * The cumulative total, not a per-write delta; the listener always gets this sum.
		 */
		private long transferred;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			// Added only after the underlying write returns, so a write that throws is not
			// counted. For example, writes of 8192 and then 100 bytes report 8192 and then 8292.
			this.transferred += len;
			this.listener.transfered(this.transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			this.listener.transfered(this.transferred);
		}
	}
}
