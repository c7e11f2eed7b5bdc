/*
 * Wraps the stream that the content resolver opens for an online-service file's data URI and
 * forwards every call to it. It counts the bytes consumed, so position() gives the offset within
 * that one file. The rolling policy relies on this count to turn a span position into an overall
 * position when skipping.
 */
package com.belvirix.backup.location.onlineservice;

import android.content.ContentResolver;
import android.net.Uri;

import com.belvirix.android.online.OnlineContract;
import com.belvirix.io.InputStreamWithPosition;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

public class OnlineServiceInputStream extends InputStreamWithPosition {
  private final static Logger logger = Logger.getLogger(OnlineServiceInputStream.class.getSimpleName());

  /**
   * Opened once in the constructor, on the data URI derived from the file URI.
   */
  InputStream underlying;
  /**
   * Counts bytes consumed by both reads and skips.
   */
  private long bytesRead;
  private Uri uri;

  public OnlineServiceInputStream(ContentResolver contentResolver, Uri uri) throws IOException {
    this.uri = uri;
    this.bytesRead = 0;
    Uri dataUri = OnlineContract.File.buildDataUri(uri);
    logger.info("{pipe} Opening uri " + dataUri + " in online service");
    this.underlying = contentResolver.openInputStream(dataUri);
  }

  @Override
  public int available() throws IOException {
    return underlying.available();
  }

  @Override
  public void close() throws IOException {
    logger.info("{pipe} Closing underlying InputStream for " + uri);
    logger.info("{pipe} Underlying InputStream is " + underlying);
    underlying.close();
  }

  @Override
  public void mark(int readlimit) {
    underlying.mark(readlimit);
  }

  @Override
  public boolean markSupported() {
    return underlying.markSupported();
  }

  @Override
  public int read(byte[] b, int offset, int length) throws IOException {
    int read = underlying.read(b, offset, length);
    // End of stream (-1) and zero-length reads leave the count unchanged.
    if(read > 0) { bytesRead += read; }
    return read;
  }

  @Override
  public int read(byte[] b) throws IOException {
    int read = underlying.read(b);
    if(read > 0) { bytesRead += read; }
    return read;
  }

  @Override
  public int read() throws IOException {
    int read = underlying.read();
    // The single-byte read counts one byte unless it returns -1 at end of stream.
    if(read != -1) { bytesRead += 1; }
    return read;
  }

  @Override
  public synchronized void reset() throws IOException {
    underlying.reset();
  }

  @Override
  public long skip(long n) throws IOException {
    // Adds the count actually skipped, which can be less than n.
    long bytesSkipped = underlying.skip(n);
    this.bytesRead += bytesSkipped;
    return bytesSkipped;
  }

  @Override
  public long position() throws IOException {
    return this.bytesRead;
  }
}
