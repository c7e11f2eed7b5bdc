/*
 * Host part: stands in for the device's local (Unix domain) sockets, android.net.LocalSocket, which under Robolectric is
 * connected to nothing ("socket not created"). A LocalSocket connects to a Unix domain socket of this machine at the
 * address's path (a FILESYSTEM name as it is, a RESERVED name, the device's /dev/socket, under the run's folder that
 * the setting DEVICE_SOCKET_DIR names), so what the app writes reaches the process listening there.
 * robolectric.properties applies it to the start and the tests.
 */
package host;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	private SocketChannel channel;

	@Implementation
	protected void connect(LocalSocketAddress endpoint) throws IOException {
		String path = endpoint.getNamespace() == LocalSocketAddress.Namespace.RESERVED
				? reserved(endpoint.getName()).toString() : endpoint.getName();
		channel = SocketChannel.open(UnixDomainSocketAddress.of(path));
	}

	/** Where the device's socket of a RESERVED name is on this machine (surefire sets DEVICE_SOCKET_DIR). */
	public static Path reserved(String name) {
		return Paths.get(System.getenv("DEVICE_SOCKET_DIR"), name);
	}

	@Implementation
	protected OutputStream getOutputStream() throws IOException {
		return Channels.newOutputStream(connected());
	}

	@Implementation
	protected InputStream getInputStream() throws IOException {
		return Channels.newInputStream(connected());
	}

	@Implementation
	protected void close() throws IOException {
		if (channel != null)
			channel.close();
	}

	private SocketChannel connected() throws IOException {
		if (channel == null)
			throw new IOException("socket not connected");
		return channel;
	}
}
