package com.belvirix.backup.appsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app-data daemon (spritebu) asks whether a request carrying a token is the app's own: it broadcasts AUTH with
 * the token and the path of a local socket it listens on, and the app writes ALLOW or DENY to that socket.
 */
@RunWith(RobolectricTestRunner.class)
public class SpriteBuAuthTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void authAnswersAllowForTheValidTokenAndDenyForAnother() throws Exception {
		Path path = Files.createTempDirectory("spritebu").resolve("auth");
		try (ServerSocketChannel daemon = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
			daemon.bind(UnixDomainSocketAddress.of(path));
			SpriteBuAuthReceiver.setValidToken("f3a1"); // as the app does when it sends the daemon a command

			assertEquals("ALLOW", ask(daemon, path, "f3a1"));
			assertEquals("DENY", ask(daemon, path, "0000"));
		} finally {
			Files.deleteIfExists(path);
		}
	}

	/** Broadcasts AUTH as the daemon does, runs the service the receiver starts, and reads its answer. */
	private String ask(ServerSocketChannel daemon, Path path, String token) throws Exception {
		app.sendBroadcast(new Intent("com.belvirix.backup.spritebu.AUTH")
				.putExtra("auth_token", token).putExtra("socket", path.toString()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		Robolectric.buildService(SpriteBuAuthService.class, started).create().startCommand(0, 1);

		daemon.configureBlocking(false);
		SocketChannel connected = null;
		for (long end = System.currentTimeMillis() + 10000; connected == null && System.currentTimeMillis() < end; Thread.sleep(20))
			connected = daemon.accept(); // the service answers on its own thread
		assertNotNull("nothing connected to the daemon's socket", connected);
		try (SocketChannel answer = connected) {
			InputStream in = Channels.newInputStream(answer);
			ByteArrayOutputStream read = new ByteArrayOutputStream();
			in.transferTo(read);
			return read.toString("UTF-8");
		}
	}
}
