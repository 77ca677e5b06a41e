package standin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.uiview.MainFragment;
import com.common.uiview.WelcomeActivity;
import com.rallerel.callback.SoftCallback;
import com.rallerel.datacenter.DevCanUseList;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.longer.database.MyDataBase;
import com.rallerel.tools.ConfigData;
import com.rallerel.tools.GetUUID;
import com.rallerel.tools.MyMQTT;
import com.rallerel.tools.MyServices;
import com.rallerel.tools.Tools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.DatagramSocket;
import java.net.SocketException;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Callable;

/**
 * Test support: the stand-ins of stubs/ (started once per test JVM, beside the broker that
 * {@link Broker} starts), the app's process-wide state reset between tests, and the host's part
 * (an SD card, the service the app starts) played as Android would.
 */
public final class App {
	public static WebService service;
	public static final List<Device> devices = new ArrayList<Device>();
	public static final File serverFolder = new File("target/standin-web");
	private static final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	private App() {
	}

	/** Starts the web service and one device per catalogue model, once. */
	public static synchronized void standIns() throws Exception {
		if (service == null) {
			for (int i = 0; devices.isEmpty(); i++) {
				try {
					devices.addAll(Device.startCatalogue("src/main/assets/LongerDeviceModel.txt", Broker.URI));
				} catch (MqttException e) {
					// a loaded machine can drop a first connection; the devices start again
					if (i == 2) {
						throw e;
					}
					Thread.sleep(1000);
				}
			}
			serverFolder.mkdirs();
			service = WebService.start(8080, serverFolder, 1);
		}
	}

	public static Device device(String model) {
		for (Device d : devices) {
			if (d.model.equals(model)) {
				return d;
			}
		}
		throw new IllegalArgumentException(model);
	}

	/** Clears what the app keeps in static fields, as a fresh process would have it. */
	public static void reset() {
		boolean timed = false;
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity a = controllers.get(i).get();
			try {
				controllers.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished and destroyed by the app
			}
			timed |= cancelTimers(a);
		}
		controllers.clear();
		// a screen overwrites its Timer field while one is pending: those fire within 6 s
		for (int i = 0; timed && i < 65; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(100);
		}
		// a Wi-Fi setup screen's UDP listener ends within its 5 s receive timeout
		for (int i = 0; i < 100; i++) {
			try {
				new DatagramSocket(Device.ANNOUNCE_PORT).close();
				break;
			} catch (SocketException e) {
				sleep(100);
			}
		}
		MyMQTT.getInstance().removeMQTT();
		// a connection still being made answers the ended screens: let it land now
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		GlobalData.devInfoVec.clear();
		GlobalData.roomInfoVec.clear();
		GlobalData.devsTypeInfoVec.clear();
		GlobalData.ddInfoVec.clear();
		DevCanUseList.devCanUseListVec.clear();
		MainFragment.isClientFWQ = false;
		ConfigData.isFirstGetAllDevDataOver = false;
		MyServices.myHandler = null;
		Tools.mSVProgressHUD = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Tools.MyBasePath = Environment.getExternalStorageDirectory().getPath() + "/LongerSmartDevice/";
		Tools.addRootDirectoryFile(null);
		MyDataBase.getInstance("closing").clear();
	}

	/**
	 * A screen's reply timeouts run on java.util.Timer threads in real time; one left pending
	 * by an ended test would fire into the next test, so the test's screens' timers stop here.
	 */
	private static boolean cancelTimers(Activity a) {
		boolean found = false;
		for (Class<?> c = a.getClass(); c != Activity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == Timer.class) {
					found = true;
					try {
						f.setAccessible(true);
						Timer t = (Timer) f.get(Modifier.isStatic(f.getModifiers()) ? null : a);
						if (t != null) {
							t.cancel();
						}
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return found;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		controllers.add(c);
		return c.setup().get();
	}

	/** Runs the main looper and waits until the condition holds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Lets the clock run on, so the app's own delays and timers fire. */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/** The next Activity an Activity started, created as Android would. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent()
					.getClassName());
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Signs in from the launcher and returns the tab host, with the app's service running. */
	public static MainFragment signIn() throws Exception {
		standIns();
		final WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
		idleFor(2000);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return welcome.isFinishing();
			}
		});
		MainFragment main = (MainFragment) next(welcome);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return MainFragment.isClientFWQ;
			}
		});
		Application app = RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(MyServices.class, service).create().bind();
		// the service subscribes the device and push topics on its own threads
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return main;
	}

	/**
	 * Signs in an install whose account already holds the stand-in devices of these models,
	 * stored in its database as the app stores an added device.
	 */
	public static MainFragment signInWith(String... models) throws Exception {
		standIns();
		String uuid = GetUUID.id(RuntimeEnvironment.getApplication());
		Map<String, String> p = new HashMap<String, String>();
		p.put("UserName", uuid);
		p.put("Password", uuid);
		String userId = new JSONObject(service.call("UserRegister", p, null)).getString("userid");
		MyDataBase db = MyDataBase.getInstance(uuid);
		for (String model : models) {
			Device d = device(model);
			p.clear();
			p.put("UserId", userId);
			p.put("DevNo", d.devNum);
			p.put("dev_kind", d.devType);
			p.put("dev_type", model);
			service.call("UserBangdingDev", p, null);
			db.addMyDeviceInfo2DB(new SoftCallback(), d.devNum, d.devType, d.devNum, model, null,
					ConfigData.DEVICE_MODEL_STR, new Handler(Looper.getMainLooper()), 0);
		}
		db.clear();
		GlobalData.devInfoVec.clear();
		return signIn();
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The first view under v that shows this text, or null. */
	public static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The index-th view (from 0) under v of this class, or null. */
	public static View find(View v, Class<?> cls, int index) {
		return find(v, cls, new int[] { index });
	}

	private static View find(View v, Class<?> cls, int[] left) {
		if (cls.isInstance(v) && left[0]-- == 0) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), cls, left);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The visible text of a view tree, one line a view. */
	public static String text(View v) {
		StringBuilder sb = new StringBuilder();
		text(v, sb);
		return sb.toString();
	}

	private static void text(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				text(g.getChildAt(i), sb);
			}
		}
	}
}
