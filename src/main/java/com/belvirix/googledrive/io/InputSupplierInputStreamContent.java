/*
 * Adapts a Guava InputSupplier to the HTTP client's upload content type. Each getInputStream call
 * opens a new buffered stream from the supplier, so a failed upload can be sent again from the
 * start, and retrySupported returns true for that reason. The length comes from the caller as
 * given.
 */
package com.belvirix.googledrive.io;

import com.google.api.client.http.AbstractInputStreamContent;
import com.google.common.io.InputSupplier;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * HTTP content backed by a generalized InputSupplier, so that uploads can be
 * retried by opening a fresh stream.
 */
public class InputSupplierInputStreamContent extends AbstractInputStreamContent {
	private final InputSupplier<? extends InputStream> supplier;
	private final long length;

	public InputSupplierInputStreamContent(InputSupplier<? extends InputStream> supplier, long length) {
		// The content type starts as null and can be set later through setType, which returns this
		// class so calls can be chained.
		super(null);

		this.supplier = supplier;
		this.length = length;
	}

	@Override
	public InputSupplierInputStreamContent setType(String type) {
		return (InputSupplierInputStreamContent) super.setType(type);
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new BufferedInputStream(supplier.getInput());
	}

	@Override
	public long getLength() throws IOException {
		return length;
	}

	@Override
	public boolean retrySupported() {
		return true;
	}
}
