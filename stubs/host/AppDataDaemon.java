/*
 * Stand-in for the device's app-data daemon "spritebud", a root program of the device that copies other apps' private
 * files, which this machine does not have. A Unix domain socket server that answers the requests the app's client,
 * com.belvirix.backup.appsettings.SpriteBuDaemon, sends, one per connection, in its byte order (numbers byte-swapped,
 * strings as a byte-swapped short length and their UTF-8 bytes): a short command, the uid, the package name and the
 * token, then the command's body.
 * - IS_ALIVE (1): answers the protocol version (4).
 * - RUN (2): "backup -p PKG -f FILE [-c DIR] [-d PKG/DIR/]... [-e PKG/FILE]..." packs the package's data folder
 *   (DATA/data/PKG, or DIR), less the folders and files given with -d and -e, into FILE, a zip of its own whose entries
 *   are named PKG/...; "restore" with the same arguments unpacks FILE into that folder, less the same. Answers the
 *   status 0, or 1 when the package has no data folder or FILE can't be read.
 * - GET_FILE (3): a device file by its path (/data/... is kept under DATA): 0, the metadata (here the file's time of
 *   last change, 8 bytes), the length and the content; 1 (not found) when it is missing.
 * - PUT_FILE (4): writes a device file from the metadata (the time of last change is set again), the length and the
 *   content that follow; answers 0.
 * It does not ask the app to confirm the token (the device's daemon does that with the AUTH broadcast). DATA is the
 * device's data folder (Environment.getDataDirectory()); the start and the tests (StartApp.setUpDevice) start it on the
 * reserved socket "spritebud" of the run (host.ShadowLocalSocket).
 */
package host;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class AppDataDaemon implements Runnable {
	private static final int PROTOCOL_VERSION = 4;
	private static final int ERROR = 1;
	private final File data;
	private final ServerSocketChannel server;

	public AppDataDaemon(File data, Path socket) throws IOException {
		this.data = data;
		Files.createDirectories(socket.getParent());
		Files.deleteIfExists(socket); // left by an earlier run
		server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
		server.bind(UnixDomainSocketAddress.of(socket));
		Thread thread = new Thread(this, "spritebud");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		while (server.isOpen()) {
			try (SocketChannel client = server.accept()) {
				DataOutputStream out = new DataOutputStream(Channels.newOutputStream(client));
				answer(new DataInputStream(Channels.newInputStream(client)), out);
				out.flush();
			} catch (IOException e) {
				// a request cut short; the next connection is served
			}
		}
	}

	private void answer(DataInputStream in, DataOutputStream out) throws IOException {
		short command = Short.reverseBytes(in.readShort());
		in.readInt(); // the caller's uid
		readString(in); // its package name
		readString(in); // the token
		if (command == 1) {
			out.writeInt(Integer.reverseBytes(PROTOCOL_VERSION));
		} else if (command == 2) {
			String[] args = new String[Short.reverseBytes(in.readShort())];
			for (int i = 0; i < args.length; i++)
				args[i] = readString(in);
			out.writeInt(Integer.reverseBytes(run(args)));
		} else if (command == 3) {
			File file = deviceFile(readString(in));
			if (!file.isFile()) {
				out.writeByte(1);
				return;
			}
			out.writeByte(0);
			out.writeByte(8); // metadata: the file's time of last change
			out.writeLong(Long.reverseBytes(file.lastModified()));
			out.writeLong(Long.reverseBytes(file.length()));
			Files.copy(file.toPath(), out);
		} else if (command == 4) {
			File file = deviceFile(readString(in));
			byte[] metadata = new byte[in.readUnsignedByte()];
			in.readFully(metadata);
			long length = Long.reverseBytes(in.readLong());
			file.getParentFile().mkdirs();
			try (OutputStream content = new FileOutputStream(file)) {
				copy(in, content, length);
			}
			if (metadata.length == 8)
				file.setLastModified(Long.reverseBytes(ByteBuffer.wrap(metadata).getLong()));
			out.writeInt(0);
		}
	}

	/** Runs "backup" or "restore" with the arguments SpriteBuDaemon builds; the status. */
	private int run(String[] args) {
		String pkg = null;
		File file = null;
		File folder = null;
		List<String> leftOut = new ArrayList<String>();
		for (int i = 1; i + 1 < args.length; i += 2) {
			if (args[i].equals("-p"))
				pkg = args[i + 1];
			else if (args[i].equals("-f"))
				file = new File(args[i + 1]);
			else if (args[i].equals("-c"))
				folder = new File(args[i + 1]);
			else
				leftOut.add(args[i + 1]); // -d PKG/DIR/, -e PKG/FILE
		}
		if (folder == null)
			folder = new File(new File(data, "data"), pkg);
		try {
			if (args[0].equals("backup") && folder.isDirectory()) {
				try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
					pack(folder, pkg + "/", leftOut, zip);
				}
				return 0;
			}
			if (args[0].equals("restore")) {
				try (ZipFile zip = new ZipFile(file)) {
					for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
						ZipEntry entry = entries.nextElement();
						if (leftOut(entry.getName(), leftOut))
							continue;
						File to = new File(folder, entry.getName().substring(entry.getName().indexOf('/') + 1));
						to.getParentFile().mkdirs();
						try (InputStream content = zip.getInputStream(entry)) {
							Files.copy(content, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
						}
					}
				}
				return 0;
			}
		} catch (IOException e) {
			// FILE can't be written or read
		}
		return ERROR;
	}

	private static void pack(File folder, String name, List<String> leftOut, ZipOutputStream zip) throws IOException {
		File[] children = folder.listFiles();
		for (File child : children == null ? new File[0] : children) {
			String childName = name + child.getName() + (child.isDirectory() ? "/" : "");
			if (leftOut.contains(childName))
				continue;
			if (child.isDirectory()) {
				pack(child, childName, leftOut, zip);
			} else {
				zip.putNextEntry(new ZipEntry(childName));
				Files.copy(child.toPath(), zip);
				zip.closeEntry();
			}
		}
	}

	/** Whether a name PKG/... is a file named with -e or lies in a folder named with -d. */
	private static boolean leftOut(String name, List<String> leftOut) {
		for (String left : leftOut)
			if (name.equals(left) || left.endsWith("/") && name.startsWith(left))
				return true;
		return false;
	}

	/** A device path such as /data/misc/wifi/wpa_supplicant.conf, under the data folder. */
	private File deviceFile(String path) {
		return new File(data, path.startsWith("/data/") ? path.substring("/data/".length()) : path);
	}

	private static String readString(DataInputStream in) throws IOException {
		byte[] bytes = new byte[Short.reverseBytes(in.readShort())];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static void copy(InputStream in, OutputStream out, long length) throws IOException {
		byte[] buffer = new byte[8192];
		for (int read; length > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, length))) > 0; length -= read)
			out.write(buffer, 0, read);
	}
}
