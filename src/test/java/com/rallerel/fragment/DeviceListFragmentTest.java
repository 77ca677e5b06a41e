/*
 * Robolectric tests for the device list tab: tapping a row, removing a device with the swipe menu
 * and renaming it. open signs in with devices of the given models and selects tab 1; the list
 * comes from the fragment tagged R.string.tab2 and is laid out at 480x800 so its rows exist as
 * child views. swipe presses a row's menu item, press clicks a visible Button by text in the
 * latest dialog, and db reads the app database to confirm each change. The public static helpers
 * db, bindElsewhere, room and press can also be called from other test classes.
 */
package com.rallerel.fragment;

import static standin.App.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.common.uiview.MainFragment;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.ConfigData;
import com.rallerel.tools.Tools;
import com.zennora.Screens;
import com.zennora.acplug.ShowAcPlugActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.App;

/** J17 open a device, J18 remove it, J19 rename it, from the device list tab. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {
	private MainFragment main;
	private ListView list;

	@Before
	public void setUp() {
		App.reset();
	}

	@After
	public void tearDown() {
		App.reset();
	}

	private void open(String... models) throws Exception {
		main = App.signInWith(models);
		devicesTab();
	}

	private void devicesTab() {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		App.idleFor(100);
		// The fragment is found by the tag string R.string.tab2, the devices tab.
		View tab = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab2)).getView();
		list = (ListView) tab.findViewById(R.id.listView);
		layout();
	}

	private void layout() {
		// Without measure and layout the ListView has no child rows, so getChildAt would return
		// null; rows and swipe lay it out again because the data may have changed.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	private String rows() {
		layout();
		return App.text(list);
	}

	/**
	 * row is the list child index and item the index in its SwipeMenuLayout menu view: 0 opens the
	 * remove confirmation, 1 the rename dialog.
	 */
	private void swipe(int row, int item) {
		layout();
		((SwipeMenuLayout) list.getChildAt(row)).getMenuView().getChildAt(item).performClick();
		App.idleFor(100);
	}

	public static void press(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		click(d.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first, it clicks the first Button whose text matches and which is shown, so hidden
	 * buttons with the same text are skipped; true stops the search.
	 */
	private static boolean click(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString()) && v.isShown()) {
			v.performClick();
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (click(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Joins the first column of every row with ';': two rows give "9999-0001;TS01-0001;", no rows
	 * give "".
	 */
	public static String db(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Tools.MyBasePath + ConfigData.userName + ".db", null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(0)).append(';');
		}
		c.close();
		db.close();
		return sb.toString();
	}

	/** Another account binds the device on the service, which pushes cmd 110 to this app. */
	public static void bindElsewhere(final String devNum) throws Exception {
		java.util.Map<String, String> p = new java.util.HashMap<String, String>();
		// nanoTime keeps each call's user name unique so repeated calls register new accounts; the
		// wait ends once the app marks the device unusable.
		p.put("UserName", "other" + System.nanoTime());
		p.put("Password", "x");
		p.put("UserId", new org.json.JSONObject(App.service.call("UserRegister", p, null)).getString("userid"));
		p.put("DevNo", devNum);
		App.service.call("UserBangdingDev", p, null);
		App.until(new Callable<Boolean>() {
			public Boolean call() {
				return !Tools.getDevByDevNum(devNum).isCanUse;
			}
		});
	}

	/** A room holding these devices, stored by the app before it signs in. */
	public static void room(String name, String devNums) {
		// Stored in the database named by the install id, which open then signs in with.
		com.rallerel.longer.database.MyDataBase db = com.rallerel.longer.database.MyDataBase.getInstance(
				com.rallerel.tools.GetUUID.id(org.robolectric.RuntimeEnvironment.getApplication()));
		db.addMyRoomInfo2DB(new com.rallerel.callback.SoftCallback(), name, devNums, null, null, null,
				new android.os.Handler(android.os.Looper.getMainLooper()));
		db.clear();
	}

	@Test
	public void rowTapOpensTheDeviceScreenOnlyWhenConnectedAndUsable() throws Exception {
		open("9999", "TS01");
		bindElsewhere("TS01-0001");
		// A row bound elsewhere toasts R.string.bc259 and opens nothing.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(main.getString(R.string.bc259), App.lastToast());
		assertNull(App.next(main));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity screen = App.next(main);
		assertTrue(screen instanceof ShowAcPlugActivity);
		assertEquals("9999-0001", screen.getIntent().getStringExtra("devnum"));

		// With MainFragment.isClientFWQ false, the usable row toasts R.string.bc260 and opens
		// nothing.
		MainFragment.isClientFWQ = false;
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(main.getString(R.string.bc260), App.lastToast());
		assertNull(App.next(main));
	}

	@Test
	public void removeUnbindsOnTheServiceAndDropsTheDeviceEverywhere() throws Exception {
		room("Hall", "9999-0001,TS01-0001");
		open("9999", "TS01");
		assertEquals(2, GlobalData.roomInfoVec.get(0).roomDevNumVec.size());
		// A visit to the statistics first stores each device's power/price row.
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		App.idleFor(100);
		main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab3)).getView()
				.findViewById(R.id.dlchakan).performClick();
		Activity stats = App.next(main);
		Screens.done();
		stats.findViewById(R.id.commbackbtn).performClick();
		devicesTab();
		assertEquals("9999-0001;TS01-0001;", db("select DevNum from d_dltj_info"));
		// Swipe item 0 with R.string.bc43 confirmed removes 9999-0001 from the service, the list,
		// dev_info, room_info, d_dltj_info and the room's in-memory list.
		swipe(0, 0);
		press(main.getString(R.string.bc43));
		Screens.done();
		assertEquals(main.getString(R.string.bc188), App.lastToast());
		synchronized (App.service) {
			assertFalse(App.service.devices.containsKey("9999-0001"));
		}
		assertEquals("TS01-0001\n>\n", rows());
		assertEquals("TS01-0001;", db("select DevNum from dev_info"));
		assertEquals("TS01-0001;", db("select DevNums from room_info"));
		assertEquals("TS01-0001;", db("select DevNum from d_dltj_info"));
		assertEquals("[TS01-0001]", GlobalData.roomInfoVec.get(0).roomDevNumVec.toString());

		// Bound to another account first: the service refuses (-2) and the device stays.
		bindElsewhere("TS01-0001");
		swipe(0, 0);
		press(main.getString(R.string.bc43));
		Screens.done();
		// The refusal toasts R.string.bc168 and the device stays in memory and in dev_info.
		assertEquals(main.getString(R.string.bc168), App.lastToast());
		assertEquals(1, GlobalData.devInfoVec.size());
		assertEquals("TS01-0001;", db("select DevNum from dev_info"));
	}

	@Test
	public void renameWritesTheNewNameToTheListAndDatabase() throws Exception {
		open("9999");
		// Swipe item 1 opens a dialog whose first EditText takes the new name; R.string.bc43
		// confirms it.
		swipe(0, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) find(d.getWindow().getDecorView(), EditText.class, 0)).setText("Kettle");
		press(main.getString(R.string.bc43));
		assertEquals("Kettle\n>\n", rows());
		assertEquals("Kettle;", db("select DevName from dev_info"));
	}
}
