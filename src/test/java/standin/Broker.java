// Stand-in for the app's MQTT server (tcp://<ConfigData.SERVER_HOST>:4009): the real Moquette broker,
// run inside the test JVM on <server.host>:4009. Anonymous clients are allowed; nothing is written to
// disk (no persistence, no telemetry) and no websocket port is opened. It publishes a client's last
// will when its connection drops without DISCONNECT (standin.Device uses that for {"cmd":88}).
package standin;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

public final class Broker {
	public static final String HOST = System.getProperty("server.host", "127.0.0.1");
	public static final int PORT = 4009;
	public static final String URI = "tcp://" + HOST + ":" + PORT;
	private static Server server;

	private Broker() {
	}

	/**
	 * Starts the broker once; later calls do nothing while it runs. Nor does a call when the port
	 * already answers: each Robolectric sandbox loads its own copy of this class, so the broker may
	 * have been started by another copy (or from outside).
	 */
	public static synchronized void start() {
		if (server != null || answers()) {
			return;
		}
		Properties p = new Properties();
		p.setProperty("host", HOST);
		p.setProperty("port", String.valueOf(PORT));
		p.setProperty("allow_anonymous", "true");
		p.setProperty("persistence_enabled", "false");
		p.setProperty("telemetry_enabled", "false");
		p.setProperty("websocket_port", "disabled");
		Server s = new Server();
		try {
			s.startServer(new MemoryConfig(p));
		} catch (IOException | RuntimeException e) {
			try {
				s.stopServer(); // release what started (its threads would keep the JVM alive)
			} catch (RuntimeException ignored) {
				// nothing more to release
			}
			throw new IllegalStateException("MQTT broker did not start on " + URI, e);
		}
		server = s;
	}

	private static boolean answers() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(HOST, PORT), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Stops the broker this copy of the class started. */
	public static synchronized void stop() {
		if (server != null) {
			server.stopServer();
			server = null;
		}
	}
}
