/*
 * Robolectric tests sign in, exercise the MQTT link between the app and the broker at Broker.URI,
 * and check what the tab host shows. Each test resets App before and after it runs. icon()
 * switches tabs and then reads either the first grid tile or the list row whose text contains the
 * device number, comparing the drawable's resource id. Broker traffic runs on other threads in
 * real time, so the tests poll with App.until and sleep where subscriptions are set up off the
 * main thread.
 */
package com.common.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.rallerel.datacenter.GlobalData;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.ConfigData;
import com.rallerel.tools.MyMQTT;
import com.rallerel.tools.Tools;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.App;
import standin.Broker;
import standin.Device;

/** J5-J8: the tab host connects to the broker, shows every device's state, is told of lost devices, leaves. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
	private MainFragment main;

	@Before
	public void setUp() {
		App.reset();
	}

	@After
	public void tearDown() {
		App.reset();
	}

	private boolean toasted(String text) {
		return ShadowToast.showedToast(text);
	}

	private boolean is(ImageView v, int drawable) {
		// Compares the resource id that the ImageView's drawable was created from, as recorded by
		// Robolectric's shadow.
		return shadowOf(v.getDrawable()).getCreatedFromResId() == drawable;
	}

	private static String json(Device d) {
		// String.valueOf turns a null JsonString into "null", so the contains checks never throw.
		return String.valueOf(Tools.getDevByDevNum(d.devNum).JsonString);
	}

	/** Whether a device shows this icon: its row in tab 2 (tab 1) or the first icon of room 0 in tab 1 (tab 0). */
	private boolean icon(int tab, String devNum, int drawable) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(tab);
		// The test idles 100 ms of app time after the switch so that work queued for the new tab
		// runs before its views are read.
		App.idleFor(100);
		if (tab == 0) {
			android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.deviceGridView);
			// populateItems attaches the adapter's views as children, so getChildAt works without
			// a layout pass.
			shadowOf(grid).populateItems();
			// Only the first icon of the first tile is checked, so the device under test must come
			// first in room 0.
			return is((ImageView) grid.getChildAt(0).findViewById(R.id.devtype0), drawable);
		}
		ListView list = (ListView) main.findViewById(R.id.listView);
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (App.text(row).contains(devNum)) {
				return is((ImageView) row.findViewById(R.id.iv_icon), drawable);
			}
		}
		// If no row names the device, the test fails with the device number as the message.
		throw new AssertionError(devNum);
	}

	@Test
	public void j5ConnectsAndSubscribes_aLostLinkIsRetriedAndResubscribed_tenRefusalsOfferExitOrRefresh()
			throws Exception {
		main = App.signInWith("9999");
		assertTrue(toasted("Server Connected"));
		final Device plug = App.device("9999");
		// another client takes the app's client id: the link is lost, then restored and subscribed again
		MqttClient other = new MqttClient(Broker.URI, ConfigData.UUID, new MemoryPersistence());
		other.connect();
		other.disconnect();
		other.close();
		App.until(() -> toasted(main.getString(R.string.bc300)));
		Thread.sleep(1000); // the subscriptions are renewed on a thread after the notice
		// Flips plug0 to the opposite of the device's current value (0 becomes 1), so seeing it
		// arrive proves the renewed subscription delivers.
		final int on = 1 - plug.status().getInt("plug0");
		plug.put("plug0", on);
		plug.push();
		// Index 0 is the only device signed in for this test.
		App.until(() -> String.valueOf(GlobalData.devInfoVec.get(0).JsonString).contains("\"plug0\":" + on));

		// the broker refuses the client ten times: exit or refresh is offered; refresh connects
		String uuid = ConfigData.UUID;
		// The reset ends the signed-in session; the working UUID was saved just above and is
		// restored before refresh.
		App.reset();
		ConfigData.UUID = ""; // a client id the broker rejects
		long started = System.currentTimeMillis();
		main = App.start(MainFragment.class, new Intent());
		// each retry waits a second on the app's clock, not on the main thread
		App.until(() -> {
			App.idleFor(1000);
			return main.getString(R.string.bc161).equals(App.lastToast());
		});
		// Ten refusals a second apart on app time must finish in under 9 s of wall time, so the
		// waits cannot be real sleeps.
		assertTrue(System.currentTimeMillis() - started < 9000);
		// The offered choice includes bc163, and bc164 is clicked below to refresh.
		WelcomeActivityTest.shows(main.getString(R.string.bc163));
		assertEquals(main.getString(R.string.bc161), App.lastToast());
		assertTrue(toasted("Disconnect the server, re-connecting"));
		// isClientFWQ is a static flag that stays false after the refusals and must turn true once
		// refresh connects.
		assertFalse(MainFragment.isClientFWQ);
		ConfigData.UUID = uuid;
		WelcomeActivityTest.click(main.getString(R.string.bc164));
		App.until(() -> MainFragment.isClientFWQ);
	}

	@Test
	public void j5AConnectThatHangsIsNotStartedAgainEachSecond() throws Exception {
		// CopyOnWriteArrayList lets the test read the list while handler messages are being added
		// to it.
		final List<Integer> got = new CopyOnWriteArrayList<Integer>();
		String uuid = ConfigData.UUID;
		ConfigData.UUID = "hanging";
		// Port 0 picks a free port; the OS accepts TCP connections into the backlog of 5, but
		// nothing ever answers, so the MQTT connect hangs.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName(Broker.HOST))) {
			MyMQTT mqtt = MyMQTT.getInstance();
			// Reflection points the singleton's private host field at the silent socket.
			ReflectionHelpers.setField(mqtt, "host", "tcp://" + Broker.HOST + ":" + silent.getLocalPort());
			mqtt.mqttCreat(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					got.add(msg.what);
				}
			});
			// After three seconds of real time and a drained main looper, no FWQ_ERROR may have
			// been posted while the connect still hangs.
			Thread.sleep(3000);
			App.idleFor(0);
			assertFalse(got.contains(MyMQTT.FWQ_ERROR));
		} finally {
			ConfigData.UUID = uuid;
		}
		App.until(() -> got.contains(MyMQTT.FWQ_ERROR)); // the server went away: that attempt fails
	}

	@Test
	public void j6j7IconsFollowEveryDeviceState_aDeviceBoundByAnotherAccountBecomesUnusable() throws Exception {
		// Signs in owning plug 9999 and switch TS02.
		main = App.signInWith("9999", "TS02");
		for (com.rallerel.datacenter.DeviceInfo d : GlobalData.devInfoVec) {
			d.deviceBmp = null; // the stored picture "null" is no image on a phone; Robolectric decodes anything
		}
		// Adds room Hall holding 9999-0001, so the plug is the first icon of room 0 on tab 0.
		com.rallerel.longer.database.MyDataBase.getInstance(ConfigData.userName).addMyRoomInfo2DB(
				new com.rallerel.callback.SoftCallback(), "Hall", "9999-0001", null, null, null,
				new android.os.Handler(android.os.Looper.getMainLooper()));
		final Device plug = App.device("9999");
		Thread.sleep(1000); // the service subscribes on its own threads
		plug.put("plug0", 0);
		plug.push();
		// Waits until the app's copy of the device state shows the push before any icon is read.
		App.until(() -> json(plug).contains("\"plug0\":0"));
		// plug0 0 gives img_plug_un and plug0 1 gives img_plug, on both the list tab and the grid
		// tab.
		assertTrue(icon(1, "9999-0001", R.drawable.img_plug_un));
		assertTrue(icon(0, "9999-0001", R.drawable.img_plug_un));
		plug.put("plug0", 1);
		plug.push();
		App.until(() -> json(plug).contains("\"plug0\":1"));
		assertTrue(icon(1, "9999-0001", R.drawable.img_plug));
		assertTrue(icon(0, "9999-0001", R.drawable.img_plug));
		final Device sw = App.device("TS02");
		sw.put("plug0", 0);
		sw.put("plug1", 1);
		sw.push();
		App.until(() -> json(sw).contains("\"plug1\":1"));
		// With plug0 off but plug1 on, TS02 shows img_switch.
		assertTrue(icon(1, "TS02-0001", R.drawable.img_switch));
		plug.stop();
		try {
			// Once the device stops, its stored JSON becomes Device.OFFLINE and the icon falls
			// back to img_plug_un.
			App.until(() -> json(plug).equals(Device.OFFLINE));
			assertTrue(icon(1, "9999-0001", R.drawable.img_plug_un));
			assertTrue(icon(0, "9999-0001", R.drawable.img_plug_un));
		} finally {
			// The device is restarted in finally, so the binding step below and later tests find
			// it connected.
			plug.start(Broker.URI);
		}

		// J7: another account binds the plug
		Map<String, String> p = new HashMap<String, String>();
		p.put("UserId", "9999");
		p.put("DevNo", plug.devNum);
		p.put("dev_kind", plug.devType);
		p.put("dev_type", plug.model);
		// A service call binds the plug under UserId 9999, after which the app reports it as bound
		// by others and marks it unusable.
		App.service.call("UserBangdingDev", p, null);
		App.until(() -> ("The ID is" + plug.devNum + "Device was bound by others.").equals(App.lastToast()));
		// isCanUse false switches both icons to img_plug_un_not.
		assertFalse(Tools.getDevByDevNum(plug.devNum).isCanUse);
		assertTrue(icon(1, "9999-0001", R.drawable.img_plug_un_not));
		assertTrue(icon(0, "9999-0001", R.drawable.img_plug_un_not));
	}

	@Test
	public void j8BackLeavesTheTabHostUnlessBusy() throws Exception {
		main = App.signIn();
		Tools.showProgress(main, "busy");
		// While the progress indicator shows, Back must not finish the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		Tools.goneProgress();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With no progress indicator showing, Back finishes the tab host.
		assertTrue(main.isFinishing());
		App.reset();
		Intent stopped = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStoppedService();
		// After the reset, the first service recorded as stopped must have the action
		// com.rallerel.tools.MyServices.
		assertEquals("com.rallerel.tools.MyServices", stopped.getAction());
	}
}
