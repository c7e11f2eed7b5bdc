package com.belvirix.io.rollingfile;

import com.belvirix.io.InputStreamWithPosition;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * RollingInputStream represents a set of files which 
 * when combined, appear as an single logical stream of data.
 */
public class RollingInputStream extends InputStreamWithPosition{
	private static final Logger logger = Logger.getLogger(RollingInputStream.class.getName());
	
    private final InputRollingPolicy rollingPolicy;
	private InputStreamWithPosition in;
	/**
	 * currBytesRead counts bytes from the current file. bytesReadSoFar counts bytes in all earlier
	 * files.
	 */
	private long currBytesRead;
	private long bytesReadSoFar;
	@SuppressWarnings("unused")
	private boolean rolled;
    
	/**
	 * RollingInputStream constructor
	 * @param rollingPolicy
	 * @throws IOException
	 */
	public RollingInputStream(InputRollingPolicy rollingPolicy)
			throws IOException {
		this.rollingPolicy = rollingPolicy;
		in = rollingPolicy.getInitialStream();
		currBytesRead = 0;
		bytesReadSoFar = 0;
		rolled = false;
	}
	
	/**
	 * close underlying stream
	 */
	@Override
	public void close() throws IOException {
		if(in != null){
			in.close();
		}
	}
	
	/**
	 * public implementation of InputStream.read()
	 */
	@Override
	public int read() throws IOException {
		int result = -1;
		int value = in.read();
		if(value == -1){ // stream is exhausted
			// Keeps rolling while the new file reads -1 at once, so empty files are passed over.
			while(value == -1){ // keep on trying to read
				nextStream();
				// A null from the policy means the set is exhausted.
				if(in == null){ // no more available streams
					return result;
				}
				value = in.read();
			}
			currBytesRead++;
			return value; // got it.
		}else{ // got one!
			currBytesRead++;
			result = value;
		}
		return result;
	}
	
	/**
	 * public implementation of InputStream.read() via (buffer, offset, length)
	 */
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if(in != null){
			int bytesToRead = length;
			int bytesRead = 0;
			int off = 0;
			// Keeps reading across file boundaries until length is filled. A short count comes
			// back only when the set ends.
			while(bytesToRead > 0){
				int n = in.read(buffer, offset+off, bytesToRead);
				if(n == -1){
					nextStream();
					if(in == null){
						// Returns -1 only if this call read nothing at all.
						if(bytesRead == 0){
							bytesRead = -1;
						}
						return bytesRead;
					}
				}else{
					bytesToRead = bytesToRead - n;
					bytesRead = bytesRead + n;
					currBytesRead = currBytesRead + n;
					off += n;
				}
			}
			return bytesRead;
			
		}else{
			return -1;
		}
	}
	
	/**
	 * public implementation of InputStream.read() via (buffer)
	 */
	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0 , buffer.length);
	}
	
	/**
	 * public implementation of InputStream.skip()
	 */
	@Override
	public long skip(long n) throws IOException {
	    InputRollingPolicySkipContext context = 
	        rollingPolicy.skip(n);
	    in = context.getStream();
	    // The position base becomes the absolute start of the file now being read.
	    bytesReadSoFar = context.getLastOffset();
	    
	    // figure out what we skipped accross streams.
	    currBytesRead += context.getSkippedBytes();
	    // Returns n as asked, because the policy throws IOException instead of skipping short.
	    return n;
	}

	/**
	 * public override for InputStream.markSupported()
	 */
	@Override
	public boolean markSupported(){
		return false;
	}
	
	/**
	 * Closes the current stream and retrieves the next one via rollingPolicy.getNextStream().
	 * @throws IOException
	 */
	private void nextStream() throws IOException{
		if(in != null){
			in.close();
		}
		in = rollingPolicy.getNextStream();
		// Folds the finished file's byte count into the base before the counter resets.
		bytesReadSoFar += currBytesRead;
		currBytesRead = 0;
		rolled = true;
	}
	
	/**
	 * implementation of InputStreamWithPosition.position().
	 * @throws IOException 
	 */
	@Override
	public long position() throws IOException {
		// Position is the bytes in earlier files plus the position inside the current stream.
		return (in == null) ? bytesReadSoFar : 
			bytesReadSoFar + in.position();
	}
}
