package host;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

/**
 * Host part: stands for the device's ParcelFileDescriptor.createPipe, a real OS pipe whose read end blocks until
 * the writer writes and reads end of file once the write end is closed (Robolectric's own is a plain temp file,
 * read to its end before anything is written). Made with mkfifo; the FIFO's name goes once both ends are open.
 */
@Implements(ParcelFileDescriptor.class)
public class BlockingPipeShadow extends ShadowParcelFileDescriptor {

	@Implementation
	protected static ParcelFileDescriptor[] createPipe() throws IOException {
		File fifo = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("pipes").toFile(),
				UUID.randomUUID().toString());
		try {
			if (new ProcessBuilder("mkfifo", fifo.getPath()).inheritIO().start().waitFor() != 0)
				throw new IOException("mkfifo failed for " + fifo);
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
		// Opened read-write, a FIFO does not wait for a reader, so the write end goes first and the read end then
		// finds its writer.
		ParcelFileDescriptor write = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_WRITE_ONLY);
		ParcelFileDescriptor read = ParcelFileDescriptor.open(fifo, ParcelFileDescriptor.MODE_READ_ONLY);
		fifo.delete();
		return new ParcelFileDescriptor[] { read, write };
	}
}
