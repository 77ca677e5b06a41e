// Stand-in for the Wi-Fi devices the app drives over MQTT: smart plugs (plugbase), touch switches
// (touchplug), the LED driver (leddrv), central air units (centralair) and thermostats (heatctrl:
// 8820L and 8808L speak JSON, every other model the hex "baseinfo" protocol of the 88_15_20 screen).
// A device listens on cmd/<devType>/<devNum>, applies each command to its state and answers it with
// its full status on pub/<devType>/<devNum>; its last will there is {"cmd":88} (offline). stop() drops
// the TCP connection without a DISCONNECT, so the broker sends that will.
// Pairing (startPairing): listens on UDP <server.host>:18266 for the app-side ESPTouch / OneShot
// stand-ins' JSON ({"ssid","bssid","password"} / {"ssid","password"}), answers ESPTouch with
// {"bssid":<mac>} and announces {"devno","devkind","devtype"} to <sender>:65534 every 500 ms for 20 s.
// Run: java -cp <classes>:<paho mqttv3 1.2.5>:<org.json, e.g. android-all> standin.Device [catalogue]
// starts one device per model of the catalogue (default src/main/assets/LongerDeviceModel.txt),
// devNum "<model>-0001", on tcp://<server.host, default 127.0.0.1>:4009.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import javax.net.SocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device {
	public static final int PAIR_PORT = 18266, ANNOUNCE_PORT = 65534;
	public static final String OFFLINE = "{\"cmd\":88}";
	/** Status keys no command changes (sensors, counters, identity). */
	static final Set<String> READ_ONLY = new HashSet<String>(Arrays.asList("ver", "chcount", "rssi", "dl0",
			"ws0", "devtype", "ball", "currset", "currtemp", "currpro", "week"));
	/** One day of the weekly program: 8820L/8808L t0,h1,m1,t1..h4,m4,t4; hex models 6 × h,m,t. */
	static final String DAY13 = "18,6,0,22,8,0,18,17,0,22,22,0,18";
	static final String DAY18 = "6,0,22,8,0,18,11,30,22,13,30,18,17,0,22,22,0,18";

	public final String devType, model, devNum;
	/** heatctrl other than 8820L/8808L: replies {"cmd":17,"baseinfo":<hex>}. */
	public final boolean hex;
	private final String cmdTopic, pubTopic;
	/** JSON models: the status from "ver" on, in the order it is sent. */
	private final JSONObject st = new JSONObject();
	/** Hex models: the 18 baseinfo bytes (see hexStatus). */
	private final int[] base = new int[18];
	private int ver = 1;
	/** Thermostats: the weekly program, numbers separated by commas (Tools.StrFL). */
	private String week;

	private final Object life = new Object();
	private volatile boolean running;
	private volatile MqttClient client;
	private volatile Socket socket;
	private MqttConnectOptions options;
	private ScheduledThreadPoolExecutor worker;
	private ScheduledExecutorService paho;

	private final Object pairLock = new Object();
	private DatagramSocket pairSocket;
	private Thread announcer;

	public Device(String devType, String model, String devNum) {
		this.devType = devType;
		this.model = model;
		this.devNum = devNum;
		this.hex = devType.equals("heatctrl") && !model.equals("8820L") && !model.equals("8808L");
		cmdTopic = "cmd/" + devType + "/" + devNum;
		pubTopic = "pub/" + devType + "/" + devNum;
		try {
			init();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void init() throws JSONException {
		st.put("ver", ver);
		if (hex) {
			int[] b = { 0, 0, 0, 0, 35, 22, 21, 20, 0, 0, 0, 0, 0, 0, 0, 45, 50, 5 };
			System.arraycopy(b, 0, base, 0, b.length);
			week = days(DAY18);
		} else if (devType.equals("plugbase")) {
			int n = model.equals("10086") ? 2 : 1;
			st.put("chcount", n);
			for (int i = 0; i < n; i++) st.put("plug" + i, 0);
			st.put("dl0", 0).put("ws0", 0);
		} else if (devType.equals("touchplug")) {
			char last = model.charAt(model.length() - 1);
			int n = Character.isDigit(last) && last != '0' ? last - '0' : 1;
			st.put("rssi", -45);
			for (int i = 0; i < n; i++) st.put("plug" + i, 0);
		} else if (devType.equals("leddrv")) {
			st.put("rssi", -45).put("chcount", 2).put("value0", 0).put("value1", 0);
		} else if (devType.equals("centralair")) {
			st.put("devtype", model).put("rssi", -45).put("power", 0).put("mode", 0).put("sleep", 0)
					.put("abs", 0).put("tempctrl", 0).put("settemp", 24).put("speed", 0).put("ball", 0)
					.put("currset", 26).put("adjust", 0).put("tempmin", 16).put("tempmax", 30)
					.put("hour", 0).put("min", 0);
		} else if (model.equals("8820L")) {
			st.put("dsh", 0).put("dsm", 0).put("dskg", 0).put("power", 0).put("child", 0).put("mode", 0)
					.put("currtemp", 21).put("currpro", 20).put("week", 1).put("hour", 0).put("min", 0)
					.put("pro_temp", 35).put("settemp", 22).put("adjust", 5);
			week = days(DAY13);
		} else if (model.equals("8808L")) {
			st.put("double", 0).put("power", 0).put("child", 0).put("currtemp", 21).put("currpro", 20)
					.put("pro_temp", 35).put("settemp", 22).put("adjust", 9);
			week = days(DAY13);
		}
	}

	private static String days(String day) {
		StringBuilder s = new StringBuilder(day);
		for (int i = 1; i < 7; i++) s.append(',').append(day);
		return s.toString();
	}

	// ---- state, as tests see it

	/** The full status this device sends for a status request (cmd 0; hex models cmd 17). */
	public synchronized JSONObject status() {
		try {
			return new JSONObject(statusText(hex ? 17 : 0));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized int ver() {
		return ver;
	}

	/** The weekly program text (thermostats), else null. */
	public synchronized String weekly() {
		return week;
	}

	/** Sets a status key of a JSON model (e.g. currtemp); publish it with push(). */
	public synchronized void put(String key, int value) {
		try {
			st.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Sets baseinfo byte i of a hex model (e.g. 6 = current temperature); publish it with push(). */
	public synchronized void putByte(int i, int value) {
		base[i] = value & 0xff;
	}

	/** Publishes the status unsolicited, as a device does when its state changes by hand. */
	public void push() {
		String s;
		synchronized (this) {
			s = statusText(hex ? 17 : 0);
		}
		publish(s);
	}

	/** The Wi-Fi MAC the device reports to ESPTouch: 18:fe:34 + 3 bytes of CRC32(devNum). */
	public String mac() {
		CRC32 crc = new CRC32();
		crc.update(devNum.getBytes(StandardCharsets.UTF_8));
		long v = crc.getValue();
		return String.format("18:fe:34:%02x:%02x:%02x", (v >> 16) & 0xff, (v >> 8) & 0xff, v & 0xff);
	}

	private String statusText(int cmd) {
		try {
			if (hex) return new JSONObject().put("cmd", cmd).put("baseinfo", hexStatus()).toString();
			st.put("ver", ver);
			if (model.equals("8820L")) {
				LocalDateTime now = LocalDateTime.now();
				st.put("week", now.getDayOfWeek().getValue()).put("hour", now.getHour()).put("min", now.getMinute());
			}
			JSONObject o = new JSONObject().put("cmd", cmd);
			for (Iterator<String> it = st.keys(); it.hasNext();) {
				String k = it.next();
				o.put(k, st.get(k));
			}
			return o.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * baseinfo bytes: 0 timer hour, 1 timer minute, 2 state (bit 2 child lock, 3 power, 6 timer
	 * on/off), 3 mode (0 manual, 1 weekly, 2 timer), 4 set protection, 5 set room temperature,
	 * 6 current temperature, 7 ambient, 8-14 clock (year-2000, month, day, weekday 1=Mon..7,
	 * hour, minute, second), 15 max protection, 16 humidity %, 17 calibration (5 = 0 °C).
	 */
	private String hexStatus() {
		LocalDateTime now = LocalDateTime.now();
		int[] clock = { now.getYear() % 100, now.getMonthValue(), now.getDayOfMonth(),
				now.getDayOfWeek().getValue(), now.getHour(), now.getMinute(), now.getSecond() };
		System.arraycopy(clock, 0, base, 8, clock.length);
		StringBuilder s = new StringBuilder();
		for (int b : base) s.append(String.format("%02X", b & 0xff));
		return s.toString();
	}

	// ---- commands

	void handle(String payload) {
		JSONObject c;
		int cmd;
		try {
			c = new JSONObject(payload);
			cmd = c.getInt("cmd");
		} catch (JSONException e) {
			return; // not a command
		}
		if (cmd == 2) { // firmware: never fetch the url; "flash" for a second, then report the new ver
			if (!devType.equals("heatctrl")) publish("{\"cmd\":2}");
			later(new Runnable() {
				public void run() {
					String s;
					synchronized (Device.this) {
						ver++;
						s = statusText(hex ? 17 : 0);
					}
					publish(s);
				}
			}, 1000);
			return;
		}
		String reply;
		synchronized (this) {
			try {
				reply = hex ? hexCommand(cmd, c) : jsonCommand(cmd, c);
			} catch (JSONException | RuntimeException e) { // a malformed command changes nothing
				reply = statusText(hex ? 17 : cmd);
			}
		}
		publish(reply);
	}

	private String jsonCommand(int cmd, JSONObject c) throws JSONException {
		if (cmd == 1 || cmd == 11 && devType.equals("leddrv")) {
			for (Iterator<String> it = c.keys(); it.hasNext();) {
				String k = it.next();
				// the AHU sends its current mode as "model" along with settemp
				String key = k.equals("model") && devType.equals("centralair") ? "mode" : k;
				boolean clock = devType.equals("heatctrl") && (key.equals("hour") || key.equals("min"));
				if (key.equals("cmd") || !st.has(key) || READ_ONLY.contains(key) || clock) continue;
				try {
					st.put(key, c.getInt(k));
				} catch (JSONException e) {
					// not a number: ignored
				}
			}
			if (devType.equals("plugbase")) {
				int on = st.optInt("plug0") + st.optInt("plug1");
				st.put("dl0", on * 100);
			}
		}
		if (cmd == 3 && week != null) {
			if (c.has("value")) week = checked(c.optString("value"), 91, week);
			return new JSONObject(statusText(3)).put("value", week).toString();
		}
		return statusText(cmd);
	}

	private String hexCommand(int cmd, JSONObject c) throws JSONException {
		switch (cmd) {
		case 4:
			return new JSONObject().put("cmd", 4).put("hardver", ver + " " + model).toString();
		case 18:
			if (c.has("weekinfo")) week = checked(c.optString("weekinfo"), 126, week);
			return new JSONObject().put("cmd", 18).put("weekinfo", week).toString();
		case 33:
			setBit(3, c.getInt("value") != 0);
			break;
		case 34:
			if (c.has("set_ambient_temp")) base[5] = c.getInt("set_ambient_temp") & 0xff;
			if (c.has("set_protection_temp")) base[4] = c.getInt("set_protection_temp") & 0xff;
			break;
		case 35:
			setBase(c.getString("baseinfo"));
			break;
		case 38:
			base[17] = c.getInt("calibrated") & 0xff;
			break;
		default: // 17 (status) and anything else
			break;
		}
		return statusText(17);
	}

	/**
	 * cmd 35 baseinfo: timer hour, timer minute, state, mode, set protection, set room temperature,
	 * max protection. The app sends the state byte repacked (ShowThermostat88_15_20Activity and
	 * TimeSetActivity): status bits 2..7 moved down one, so child lock is bit 1, power bit 2 and
	 * timer on/off bit 5; status bit 1 is not sent and stays as it was.
	 */
	private void setBase(String s) {
		int[] v = new int[7];
		for (int i = 0; i < 7; i++) v[i] = Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		base[0] = v[0];
		base[1] = v[1];
		base[2] = (v[2] & 1) | ((v[2] & 0x7e) << 1) | (base[2] & 2);
		base[3] = v[3];
		base[4] = v[4];
		base[5] = v[5];
		if (v[6] > 0) base[15] = v[6];
	}

	private void setBit(int bit, boolean on) {
		base[2] = on ? base[2] | (1 << bit) : base[2] & ~(1 << bit);
	}

	/** text when it is count integers separated by commas, else old (the app would crash on it). */
	private static String checked(String text, int count, String old) {
		String[] parts = text.split(",");
		if (parts.length != count) return old;
		try {
			for (String p : parts) Integer.parseInt(p.trim());
		} catch (NumberFormatException e) {
			return old;
		}
		return text;
	}

	// ---- MQTT

	/** Connects to brokerUri and subscribes; returns when the device answers commands. */
	public void start(String brokerUri) throws MqttException {
		synchronized (life) {
			if (running) return;
			worker = new ScheduledThreadPoolExecutor(1, daemon("standin-dev-" + devNum));
			worker.setExecuteExistingDelayedTasksAfterShutdownPolicy(false); // a pending firmware report
			paho = Executors.newScheduledThreadPool(10, daemon("standin-mqtt-" + devNum));
			MqttClient c = new MqttClient(brokerUri, "dev-" + devNum, new MemoryPersistence(), paho);
			options = new MqttConnectOptions();
			options.setCleanSession(true);
			options.setKeepAliveInterval(20);
			options.setConnectionTimeout(10);
			options.setWill(pubTopic, OFFLINE.getBytes(StandardCharsets.UTF_8), 1, false);
			options.setSocketFactory(new Tap());
			c.setCallback(new MqttCallback() {
				public void connectionLost(Throwable cause) {
					if (running) later(reconnect, 1000);
				}

				public void messageArrived(String topic, MqttMessage m) {
					if (!running) return;
					final String payload = new String(m.getPayload(), StandardCharsets.UTF_8);
					later(new Runnable() {
						public void run() {
							handle(payload);
						}
					}, 0);
				}

				public void deliveryComplete(IMqttDeliveryToken token) {
				}
			});
			client = c;
			running = true;
			try {
				c.connect(options);
				c.subscribe(cmdTopic, 1);
			} catch (MqttException e) {
				running = false;
				client = null;
				paho.shutdownNow();
				worker.shutdownNow();
				throw e;
			}
		}
	}

	private final Runnable reconnect = new Runnable() {
		public void run() {
			MqttClient c = client;
			if (!running || c == null || c.isConnected()) return;
			try {
				c.connect(options);
				c.subscribe(cmdTopic, 1);
			} catch (MqttException e) {
				if (running) later(this, 1000);
			}
		}
	};

	/** Goes offline abruptly: the TCP connection is closed without DISCONNECT, so the will is sent. */
	public void stop() {
		stopPairing();
		synchronized (life) {
			if (!running) return;
			running = false;
			worker.shutdown(); // a command being answered is still answered, before the will
			try {
				if (!worker.awaitTermination(2, TimeUnit.SECONDS)) worker.shutdownNow();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			Socket s = socket;
			try {
				if (s != null) s.close();
			} catch (IOException e) {
				// closed anyway
			}
			MqttClient c = client;
			for (int i = 0; i < 100 && c.isConnected(); i++) sleep(20);
			try {
				c.close(true);
			} catch (MqttException e) {
				// the connection is gone; nothing else to release
			}
			paho.shutdownNow();
			client = null;
		}
	}

	private void later(Runnable r, long ms) {
		try {
			worker.schedule(r, ms, TimeUnit.MILLISECONDS);
		} catch (RejectedExecutionException e) {
			// stopped
		}
	}

	private void publish(String json) {
		MqttClient c = client;
		if (c == null || !c.isConnected()) return;
		try {
			c.publish(pubTopic, json.getBytes(StandardCharsets.UTF_8), 0, false);
		} catch (MqttException e) {
			if (running) System.err.println("standin.Device " + devNum + ": publish failed: " + e);
		}
	}

	/** Socket factory that keeps the socket paho connects through, so stop() can cut it. */
	private class Tap extends SocketFactory {
		public Socket createSocket() {
			Socket s = new Socket();
			socket = s;
			return s;
		}

		public Socket createSocket(String host, int port) throws IOException {
			return connected(new InetSocketAddress(host, port));
		}

		public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
			return connected(new InetSocketAddress(host, port));
		}

		public Socket createSocket(InetAddress host, int port) throws IOException {
			return connected(new InetSocketAddress(host, port));
		}

		public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException {
			return connected(new InetSocketAddress(host, port));
		}

		private Socket connected(InetSocketAddress to) throws IOException {
			Socket s = createSocket();
			s.connect(to);
			return s;
		}
	}

	// ---- pairing

	/** Listens on UDP <server.host>:18266 for Wi-Fi credentials; only one device can pair at a time. */
	public void startPairing() {
		synchronized (pairLock) {
			if (pairSocket != null) return;
			final DatagramSocket s;
			try {
				s = new DatagramSocket(null);
				s.setReuseAddress(false);
				s.bind(new InetSocketAddress(System.getProperty("server.host", "127.0.0.1"), PAIR_PORT));
			} catch (IOException e) {
				throw new IllegalStateException("standin.Device " + devNum + ": cannot listen on port "
						+ PAIR_PORT + " (is another device pairing?)", e);
			}
			pairSocket = s;
			Thread t = new Thread(new Runnable() {
				public void run() {
					listen(s);
				}
			}, "standin-pair-" + devNum);
			t.setDaemon(true);
			t.start();
		}
	}

	/** Stops listening and announcing. */
	public void stopPairing() {
		synchronized (pairLock) {
			if (pairSocket != null) pairSocket.close();
			pairSocket = null;
			if (announcer != null) announcer.interrupt();
			announcer = null;
		}
	}

	public boolean isPairing() {
		synchronized (pairLock) {
			return pairSocket != null;
		}
	}

	private void listen(DatagramSocket s) {
		byte[] buf = new byte[2048];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				s.receive(p);
			} catch (IOException e) {
				return; // stopPairing() closed it
			}
			JSONObject j;
			try {
				j = new JSONObject(new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.UTF_8));
			} catch (JSONException e) {
				continue;
			}
			if (!j.has("ssid")) continue;
			try {
				if (j.has("bssid")) { // ESPTouch waits for this answer; OneShot does not
					byte[] r = new JSONObject().put("bssid", mac()).toString().getBytes(StandardCharsets.UTF_8);
					s.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
				}
			} catch (JSONException | IOException e) {
				// the sender resends
			}
			announce(s, p.getAddress());
		}
	}

	/** Sends {"devno","devkind","devtype"} to to:65534 every 500 ms for 20 s (unless already doing so). */
	private void announce(final DatagramSocket s, final InetAddress to) {
		synchronized (pairLock) {
			if (pairSocket != s || announcer != null && announcer.isAlive()) return;
			announcer = new Thread(new Runnable() {
				public void run() {
					byte[] m;
					try {
						m = new JSONObject().put("devno", devNum).put("devkind", devType).put("devtype", model)
								.toString().getBytes(StandardCharsets.UTF_8);
					} catch (JSONException e) {
						return;
					}
					long end = System.currentTimeMillis() + 20000;
					DatagramSocket out = null;
					try {
						out = new DatagramSocket();
						while (System.currentTimeMillis() < end && !Thread.currentThread().isInterrupted()) {
							try {
								out.send(new DatagramPacket(m, m.length, to, ANNOUNCE_PORT));
							} catch (IOException e) {
								// nobody listening yet
							}
							Thread.sleep(500);
						}
					} catch (IOException | InterruptedException e) {
						// stopped
					} finally {
						if (out != null) out.close();
					}
				}
			}, "standin-announce-" + devNum);
			announcer.setDaemon(true);
			announcer.start();
		}
	}

	// ---- catalogue

	/** Starts one device per model of the catalogue (LongerDeviceModel.txt), devNum "<model>-0001". */
	public static List<Device> startCatalogue(String path, String brokerUri) throws IOException, MqttException {
		List<Device> list = new ArrayList<Device>();
		Map<String, Integer> seen = new HashMap<String, Integer>();
		try {
			JSONObject cat = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			for (Iterator<String> it = cat.keys(); it.hasNext();) {
				String type = it.next();
				JSONArray models = cat.getJSONArray(type);
				for (int i = 0; i < models.length(); i++) {
					String model = models.getJSONObject(i).getString("ChipShowModel");
					Integer n = seen.get(model);
					seen.put(model, n = n == null ? 1 : n + 1);
					Device d = new Device(type, model, String.format("%s-%04d", model, n));
					d.start(brokerUri);
					list.add(d);
				}
			}
		} catch (JSONException e) {
			for (Device d : list) d.stop();
			throw new IOException("bad catalogue " + path + ": " + e.getMessage(), e);
		} catch (MqttException e) {
			for (Device d : list) d.stop();
			throw e;
		}
		return list;
	}

	public static void main(String[] args) throws Exception {
		String path = args.length > 0 ? args[0] : "src/main/assets/LongerDeviceModel.txt";
		String uri = "tcp://" + System.getProperty("server.host", "127.0.0.1") + ":4009";
		for (Device d : startCatalogue(path, uri)) {
			System.out.println("standin.Device " + d.devType + " " + d.model + " " + d.devNum + " on " + uri);
		}
		Thread.currentThread().join(); // the devices' threads are daemons
	}

	private static ThreadFactory daemon(final String name) {
		return new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
