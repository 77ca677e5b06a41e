/*
 * Robolectric tests that add Wi-Fi devices through the app's screens against a local service and
 * paired Device objects. wifi sets the connectivity and Wi-Fi shadows, open walks a tab's add
 * button through the type list and model grid to the Wi-Fi screen, configure submits a password
 * and waits for the HUD to clear, and deliver hands each screen's result back to main. assertAdded
 * then checks the service binding, the dev_info row, the device list and the icon that follows
 * pushed state. Each paired Device is stopped in a finally block, so a failed assertion does not
 * leave it pairing.
 */
package com.cu.wifi;

import static standin.App.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.common.uiview.MainFragment;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.ConfigData;
import com.rallerel.tools.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import standin.App;
import standin.Device;
import standin.WebService;

/** J12: adding a device over Wi-Fi, from a tab's add button through the type list and model grid. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
	/**
	 * Set by App.signIn or signInWith at the start of each test; open, deliver and icon all read
	 * it.
	 */
	private MainFragment main;

	@Before
	public void setUp() {
		App.reset();
	}

	@After
	public void tearDown() {
		App.reset();
	}

	/** The phone is on Wi-Fi {@code current} (or on mobile data) and its scan sees {@code scan}. */
	private static void wifi(boolean on, String current, String... scan) {
		// on picks TYPE_WIFI or TYPE_MOBILE for the active network; the SSID is quoted the way
		// WifiInfo reports it.
		Context c = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED));
		WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"" + current + "\"");
		shadowOf(info).setBSSID("aa:bb:cc:dd:ee:01");
		shadowOf(wm).setConnectionInfo(info);
		List<ScanResult> list = new ArrayList<ScanResult>();
		for (String ssid : scan) {
			// BSSIDs end in the list size at insertion: with the default scan, "Neighbour" gets
			// ...:00 and "HomeNet" ...:01, the same BSSID set as the connection.
			list.add(ShadowScanResult.newInstance(ssid, "aa:bb:cc:dd:ee:0" + list.size(), "[WPA2]", -40, 2437));
		}
		shadowOf(wm).setScanResults(list);
	}

	private static void wifi(boolean on) {
		// Default: connected to HomeNet, and the scan sees Neighbour and HomeNet.
		wifi(on, "HomeNet", "Neighbour", "HomeNet");
	}

	/** Tab (0 rooms, 1 devices): add button, sheet item bc0; returns the type list or null. */
	private Activity openAdd(int tab) {
		// Tab 0 uses the rooms add button, any other the devices one; App.next returns null when
		// nothing starts, as with mobile data.
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(tab);
		App.idleFor(100);
		main.findViewById(tab == 0 ? R.id.triallayoutadd : R.id.devicelayoutadd).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		find(sheet.getWindow().getDecorView(), main.getString(R.string.bc0)).performClick();
		App.idleFor(100);
		return App.next(main);
	}

	/** Tab's add button -> type list -> model grid -> the model's Wi-Fi screen: {list, grid, screen}. */
	private Activity[] open(int tab, String type, String model) {
		Activity list = openAdd(tab);
		int t = 0;
		// The type's index in devsTypeInfoVec is used as the list row, so row order must match
		// that vector; an unknown type runs past its end and throws.
		while (!GlobalData.devsTypeInfoVec.get(t).typeStr.equals(type)) {
			t++;
		}
		ListView types = (ListView) list.findViewById(R.id.devtypelistview);
		// populateItems creates the row views so getChildAt has something to click; t serves as
		// both position and id.
		shadowOf(types).populateItems();
		types.performItemClick(types.getChildAt(t), t, t);
		Activity grid = App.next(list);
		GridView models = (GridView) grid.findViewById(R.id.deviceGridView);
		shadowOf(models).populateItems();
		// Clicks the image of every cell showing the model text; App.next(grid) then takes the
		// screen that click started.
		for (int i = 0; i < models.getChildCount(); i++) {
			if (find(models.getChildAt(i), model) != null) {
				models.getChildAt(i).findViewById(R.id.imageView).performClick();
			}
		}
		return new Activity[] { list, grid, App.next(grid) };
	}

	/** Types the password, taps configure and waits for the HUD to go. */
	private static void configure(Activity set, String password) throws Exception {
		configure(set, password, 0);
	}

	/**
	 * sleep blocks the test thread while background pairing runs, e.g. 15000 ms against ESPTouch's
	 * 20 s limit, before until waits for the HUD to be cleared.
	 */
	private static void configure(Activity set, String password, long sleep) throws Exception {
		((EditText) set.findViewById(R.id.et_wifi_config_password)).setText(password);
		set.findViewById(R.id.onshotconfigbtn).performClick();
		App.idleFor(10);
		Thread.sleep(sleep);
		App.until(() -> Tools.mSVProgressHUD == null);
	}

	/** Hands each finished screen's result to the one that started it, down to the tab host. */
	private void deliver(Activity[] s) {
		// Walking i from 3 down to 1 delivers screen to grid, grid to list, then list to main,
		// each with the finished activity's own intent, result code and result data.
		Activity[] chain = { main, s[0], s[1], s[2] };
		for (int i = 3; i > 0; i--) {
			shadowOf(chain[i - 1]).receiveResult(chain[i].getIntent(), shadowOf(chain[i]).getResultCode(),
					shadowOf(chain[i]).getResultIntent());
		}
		App.idleFor(100);
	}

	@Test
	public void plugIsAddedThroughEsptouchAndOneShot() throws Exception {
		main = App.signIn();
		wifi(true);
		// Pairing starts before the screen opens so configuring finds the device; stopPairing runs
		// in finally even if the flow fails.
		Device d = App.device("9999");
		d.startPairing();
		try {
			Activity[] s = open(1, "plugbase", "Smart plug");
			// The plug model leads to LeXinWifiSetActivity, whose router spinner preselects the
			// current SSID.
			assertEquals(LeXinWifiSetActivity.class, s[2].getClass());
			Spinner sp = (Spinner) s[2].findViewById(R.id.sp_wifi_config_router_list);
			assertEquals("HomeNet", sp.getSelectedItem().toString());
			configure(s[2], "secret1");
			assertEquals(main.getString(R.string.bc10), App.lastToast());
			assertTrue(s[2].isFinishing());
			deliver(s);
		} finally {
			d.stopPairing();
		}
		assertAdded(d, R.drawable.img_plug_un, () -> d.put("plug0", 1), () -> d.put("plug0", 0), R.drawable.img_plug);
	}

	@Test
	public void thermostat8815IsAddedThroughOneShotFromTheRoomsTab() throws Exception {
		main = App.signIn();
		wifi(true);
		Device d = App.device("8815");
		d.startPairing();
		try {
			Activity[] s = open(0, "heatctrl", "Thermostat 8815");
			assertEquals(LianShenDeWifiSetActivity.class, s[2].getClass());
			configure(s[2], "secret1");
			assertEquals(main.getString(R.string.bc10), App.lastToast());
			deliver(s);
		} finally {
			d.stopPairing();
		}
		// Reads characters 4–6 of baseinfo as one hex byte; if they were "0a", state is 10, on
		// writes byte 2 as 10|8 = 18, and off restores 10.
		int state = Integer.parseInt(d.status().getString("baseinfo").substring(4, 6), 16);
		assertAdded(d, R.drawable.img_temper_un, () -> d.putByte(2, state | 8), () -> d.putByte(2, state),
				R.drawable.img_temper);
	}

	@Test
	public void theScreenRefusesMissingInputRemembersThePasswordAndFailsWithoutADevice() throws Exception {
		main = App.signIn();
		// On mobile data the add flow starts nothing and toasts R.string.bc269.
		wifi(false);
		assertNull(openAdd(1));
		assertEquals(main.getString(R.string.bc269), App.lastToast());

		// Connected to HomeNet but with an empty scan, configuring toasts R.string.bc5.
		wifi(true, "HomeNet");
		Activity set = open(1, "plugbase", "Smart plug")[2];
		configure(set, "secret1");
		assertEquals(main.getString(R.string.bc5), App.lastToast());

		wifi(true);
		// The same screen is restarted from its intent with the full scan; a password of one space
		// toasts R.string.bc6.
		set = App.start(LeXinWifiSetActivity.class, set.getIntent());
		configure(set, " ");
		assertEquals(main.getString(R.string.bc6), App.lastToast());
		((CheckBox) set.findViewById(R.id.remember_password)).setChecked(true);
		// With remember checked and nothing pairing, the attempt fails with R.string.bc12 and the
		// screen stays open.
		configure(set, "secret1", 15000); // no device is pairing: ESPTouch gives up after 20 s
		assertEquals(main.getString(R.string.bc12), App.lastToast());
		assertFalse(set.isFinishing());

		// While the HUD shows, the first back toasts R.string.bc266 and keeps the screen; only the
		// second back finishes it.
		set.findViewById(R.id.onshotconfigbtn).performClick();
		assertTrue(Tools.mSVProgressHUD != null);
		set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.bc266), App.lastToast());
		assertFalse(set.isFinishing());
		set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(set.isFinishing());

		// The remembered password fills a new screen on HomeNet, but on Neighbour the screen
		// toasts R.string.bc4 and leaves the field empty.
		set = App.start(LeXinWifiSetActivity.class, set.getIntent());
		assertEquals("secret1", ((EditText) set.findViewById(R.id.et_wifi_config_password)).getText().toString());
		wifi(true, "Neighbour", "Neighbour", "HomeNet");
		set = App.start(LeXinWifiSetActivity.class, set.getIntent());
		assertEquals(main.getString(R.string.bc4), App.lastToast());
		assertEquals("", ((EditText) set.findViewById(R.id.et_wifi_config_password)).getText().toString());
	}

	@Test
	public void oneShotWithNoAnswerTimesOutAfterAMinute() throws Exception {
		main = App.signIn();
		wifi(true);
		Activity set = open(1, "heatctrl", "Thermostat 8815")[2];
		// With nothing pairing, the 59 s sleep plus the wait runs into the screen's timer, which
		// toasts R.string.bc11 and adds no device.
		configure(set, "secret1", 59000); // no device is pairing; the screen's own 60 s timer
		assertEquals(main.getString(R.string.bc11), App.lastToast());
		assertFalse(set.isFinishing());
		assertTrue(GlobalData.devInfoVec.isEmpty());
	}

	@Test
	public void aDeviceOfAnotherModelIsNotBound() throws Exception {
		main = App.signIn();
		wifi(true);
		// A pairing device of another model makes the plug screen toast R.string.bc193, and the
		// loop after it checks that no binding on the service belongs to this user.
		Device other = App.device("10086");
		other.startPairing();
		try {
			Activity set = open(1, "plugbase", "Smart plug")[2];
			configure(set, "secret1");
			assertEquals(main.getString(R.string.bc193), App.lastToast());
			assertFalse(set.isFinishing());
		} finally {
			other.stopPairing();
		}
		synchronized (App.service) {
			for (WebService.Binding b : App.service.devices.values()) {
				assertTrue(b.owner != ConfigData.USERID);
			}
		}
	}

	@Test
	public void aListedDeviceIsNotAddedTwiceButAnUnusableOneIsEnabledAgain() throws Exception {
		// Signing in with a 9999 device already listed, adding it again toasts R.string.bc170 and
		// keeps one row.
		main = App.signInWith("9999");
		wifi(true);
		Device d = App.device("9999");
		d.startPairing();
		try {
			addAgain();
			assertEquals(main.getString(R.string.bc170), App.lastToast());
			assertEquals(1, rows().size());
			Map<String, String> p = new HashMap<String, String>();
			p.put("UserName", "other-" + ConfigData.UUID);
			p.put("Password", "x");
			p.put("UserId", new JSONObject(App.service.call("UserRegister", p, null)).getString("userid"));
			p.put("DevNo", d.devNum);
			// Once another user binds it, the listed entry becomes unusable; adding again toasts
			// R.string.bc270, makes it usable, and leaves one entry, one row and this user as
			// owner.
			App.service.call("UserBangdingDev", p, null); // someone else binds it: cmd 110 to this app
			App.until(() -> !GlobalData.devInfoVec.get(0).isCanUse);
			addAgain();
			assertEquals(main.getString(R.string.bc270), App.lastToast());
			assertTrue(GlobalData.devInfoVec.get(0).isCanUse);
			assertEquals(1, GlobalData.devInfoVec.size());
			assertEquals(1, rows().size());
			synchronized (App.service) {
				assertEquals(ConfigData.USERID, App.service.devices.get(d.devNum).owner);
			}
		} finally {
			d.stopPairing();
		}
	}

	private void addAgain() throws Exception {
		Activity[] s = open(1, "plugbase", "Smart plug");
		configure(s[2], "secret1");
		deliver(s);
	}

	/** The device is bound, stored, listed and followed: its pushed state changes its icon. */
	private void assertAdded(Device d, int idle, Runnable on, Runnable off, int onIcon) throws Exception {
		// The owner and type on the service are read under the service's lock.
		synchronized (App.service) {
			assertEquals(ConfigData.USERID, App.service.devices.get(d.devNum).owner);
			assertEquals(d.model, App.service.devices.get(d.devNum).type);
		}
		// The expected row uses the device number as its name and "1,0,1,0,0" as back data.
		assertEquals(Arrays.asList(Arrays.asList(d.devNum, d.devType, d.devNum, d.model, "1,0,1,0,0")), rows());
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		App.idleFor(100);
		assertTrue(App.text(main.findViewById(R.id.listView)).contains(d.devNum));
		assertEquals(idle, icon());
		on.run();
		try {
			// Each poll pushes the device state again, so the app keeps receiving it until the
			// icon matches; off runs in finally to put the device back.
			App.until(() -> {
				d.push();
				return icon() == onIcon;
			});
		} finally {
			off.run();
		}
	}

	/** The dev_info rows of the app's database: name, type, number, model, back data. */
	private static List<List<String>> rows() {
		// Opens the signed-in user's database read-only and closes cursor and database before
		// returning.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Tools.MyBasePath + ConfigData.userName + ".db", null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select DevName,DevType,DevNum,DevModel,BackData from dev_info", null);
		List<List<String>> rows = new ArrayList<List<String>>();
		while (c.moveToNext()) {
			rows.add(Arrays.asList(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)));
		}
		c.close();
		db.close();
		return rows;
	}

	/**
	 * Reads the resource id the first row's icon was created from, so only the first listed device
	 * is checked.
	 */
	private int icon() {
		ListView list = (ListView) main.findViewById(R.id.listView);
		shadowOf(list).populateItems();
		ImageView img = (ImageView) list.getChildAt(0).findViewById(R.id.iv_icon);
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}
}
