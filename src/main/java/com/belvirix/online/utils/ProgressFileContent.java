/*
 * Streams a file as HTTP request content in 4 KB chunks and reports the running byte count to a
 * ProgressListener after each chunk. A wrapped FileContent supplies the input stream, length and
 * retry support. writeTo copies that stream itself through send, so progress can be seen as it is
 * written.
 */
package com.belvirix.online.utils;

import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.FileContent;
import com.belvirix.util.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProgressFileContent extends AbstractInputStreamContent {
	FileContent content;
	
	private ProgressListener listener;
	
	// 4 KB default buffer size for copying content.
	private static final int BUF_SIZE = 0x1000;
	/**
	 * File size read once at construction and passed as the total to every progress call;
	 * getLength reports the wrapped content's length instead.
	 */
	private long length;
	
	public ProgressFileContent(String type, File file, ProgressListener listener) {
		super(type);
		this.listener = listener;
		this.content = new FileContent(type, file);
		
		this.length = file.length();
	}
	
	@Override
	public void writeTo(OutputStream out) throws IOException {
		send(getInputStream(), out, getCloseInputStream());
		out.flush();		
	}
	
	@Override
	public InputStream getInputStream() throws IOException {
		return this.content.getInputStream();
	}

	@Override
	public long getLength() throws IOException {
		return this.content.getLength();
	}
	
	@Override
	public boolean retrySupported() {
		return this.content.retrySupported();
	}
	
	void send(InputStream inputStream, OutputStream outputStream,
	          boolean closeInputStream) throws IOException {
	    try {
	      byte[] buf = new byte[BUF_SIZE];
	      long total = 0;
	      
	      // For a 10000-byte file read in full buffers, the listener sees 4096, 8192 and then
	      // 10000, each against a total of 10000.
	      for (int r = inputStream.read(buf); r != -1; r = inputStream.read(buf)) {
	        outputStream.write(buf, 0, r);
	        total += r;
	        this.listener.onProgress(total, this.length);
	      }
	    } finally {
	      if (closeInputStream) {
	        inputStream.close();
	      }
	    }
	}
}
