package com.zennora;

import static standin.App.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.common.uiview.MainFragment;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.Tools;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import standin.App;
import standin.Broker;
import standin.Device;

/** Opening a device screen as the device list does, and the user's taps on dialogs. */
public final class Screens {
	private Screens() {
	}

	/** Signs in holding these models and taps the first one's row in the device list (tab 2). */
	public static Activity openFromList(String... models) throws Exception {
		MainFragment main = App.signInWith(models);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		App.idleFor(100);
		ListView list = (ListView) main.findViewById(R.id.listView);
		int row = 0;
		while (!GlobalData.devInfoVec.get(row).devNum.equals(App.device(models[0]).devNum)) {
			row++;
		}
		list.performItemClick(null, row, row);
		return loaded(App.next(main));
	}

	/** Signs in holding these models and starts the first one's screen with the list's Intent. */
	public static <T extends Activity> T open(Class<T> cls, String... models) throws Exception {
		App.signInWith(models);
		return loaded(App.start(cls, intent(cls, models[0])));
	}

	public static Intent intent(Class<?> cls, String model) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("devnum", App.device(model).devNum);
	}

	private static <T extends Activity> T loaded(T screen) throws Exception {
		assertEquals(screen.getString(R.string.bc135), done());
		return screen;
	}

	/** Waits for the progress HUD to go and returns the toast it left. */
	public static String done() throws Exception {
		App.until(() -> Tools.mSVProgressHUD == null);
		return App.lastToast();
	}

	/** Taps the view showing this text in the latest dialog (sheet item or dialog button). */
	public static void tap(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(text, d);
		View v = find(d.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
		App.idleFor(10);
	}

	/**
	 * Holds v down past the long-press time, moves the finger steps times, lets go and waits for
	 * the reply; returns how many commands the device was sent meanwhile.
	 */
	public static int longPress(View v, int steps, Device d) throws Exception {
		final AtomicInteger sent = new AtomicInteger();
		MqttClient watch = new MqttClient(Broker.URI, "watch-" + d.devNum, new MemoryPersistence());
		watch.connect();
		watch.subscribe("cmd/" + d.devType + "/" + d.devNum, (topic, m) -> sent.incrementAndGet());
		try {
			long t = SystemClock.uptimeMillis();
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			App.idleFor(1000);
			for (int i = 0; i < steps; i++) {
				v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 1, 1, 0));
			}
			v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
			App.idleFor(10);
			done();
			Thread.sleep(500);
			return sent.get();
		} finally {
			watch.disconnectForcibly(0, 1000, false); // a DISCONNECT could race the broker's close and throw
			watch.close();
		}
	}

	public static int background(View v) {
		return org.robolectric.Shadows.shadowOf(v.getBackground()).getCreatedFromResId();
	}
}
