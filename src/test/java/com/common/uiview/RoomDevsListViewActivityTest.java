/*
 * Robolectric tests open a room from the Home tab grid and check its device list against both the
 * screen and the database. room() seeds a room before sign-in, db() reads a column as
 * semicolon-terminated values, and press() taps a dialog button by its text. The first test adds,
 * opens, renames and removes devices through the room screen. The second covers a room with no
 * devices and a row whose device no longer exists.
 */
package com.common.uiview;

import static com.rallerel.fragment.DeviceListFragmentTest.bindElsewhere;
import static com.rallerel.fragment.DeviceListFragmentTest.db;
import static standin.App.find;
import static com.rallerel.fragment.DeviceListFragmentTest.press;
import static com.rallerel.fragment.DeviceListFragmentTest.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.longer.wifidevs.en.R;
import com.zennora.acplug.ShowAcPlugActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.App;

/** J25 add devices to a room, J26 remove one, and J17 from a room's list. */
@RunWith(RobolectricTestRunner.class)
public class RoomDevsListViewActivityTest {
	private Activity roomScreen;
	private ListView list;

	@Before
	public void setUp() {
		App.reset();
	}

	@After
	public void tearDown() {
		App.reset();
	}

	/** Taps the first room tile on the Home tab. */
	private void openRoom(MainFragment main) {
		// The Home tab fragment is looked up by its tab1 label used as the tag.
		View home = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab1)).getView();
		GridView grid = (GridView) home.findViewById(R.id.deviceGridView);
		// The grid is laid out first so that its tiles exist as children to click.
		layout(grid);
		grid.getChildAt(0).findViewById(R.id.imageView).performClick();
		roomScreen = App.next(main);
		list = (ListView) roomScreen.findViewById(R.id.listView);
	}

	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// A fixed 480x800 layout gives list and grid real child views to read and click.
		v.layout(0, 0, 480, 800);
	}

	private String rows() {
		layout(list);
		// App.text returns each row's texts line by line, for example the device name and then
		// ">".
		return App.text(list);
	}

	@Test
	public void addRemoveAndOpenDevicesOfARoom() throws Exception {
		room("Hall", "9999-0001");
		MainFragment main = App.signInWith("9999", "TS01");
		openRoom(main);
		assertEquals("Hall", ((android.widget.TextView) roomScreen.findViewById(R.id.titletxt)).getText());
		// Only the seeded device is in the room, even though TS01 is also bound to the account.
		assertEquals("9999-0001\n>\n", rows());

		// Confirming with nothing ticked changes nothing.
		roomScreen.findViewById(R.id.adddefinitetime).performClick();
		// bc43 confirms the add dialog while no box is ticked.
		press(main.getString(R.string.bc43));
		assertEquals("9999-0001;", db("select DevNums from room_info"));
		roomScreen.findViewById(R.id.adddefinitetime).performClick();
		((CheckBox) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CheckBox.class, 0)).setChecked(true);
		// Ticking the first box adds TS01-0001, which is appended to DevNums after a comma.
		press(main.getString(R.string.bc43));
		assertEquals("9999-0001,TS01-0001;", db("select DevNums from room_info"));
		assertEquals("9999-0001\n>\nTS01-0001\n>\n", rows());

		roomScreen.findViewById(R.id.adddefinitetime).performClick();
		// With every bound device already in the room, the add button shows bc262.
		assertEquals(main.getString(R.string.bc262), App.lastToast());

		bindElsewhere("TS01-0001");
		list.performItemClick(list.getChildAt(1), 1, 1);
		// After bindElsewhere, tapping TS01's row gives toast bc259.
		assertEquals(main.getString(R.string.bc259), App.lastToast());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity screen = App.next(roomScreen);
		assertTrue(screen instanceof ShowAcPlugActivity);
		// The usable plug row opens ShowAcPlugActivity with its number in the devnum extra.
		assertEquals("9999-0001", screen.getIntent().getStringExtra("devnum"));

		// J19 from the room: rename through the swipe menu.
		layout(list);
		((SwipeMenuLayout) list.getChildAt(0)).getMenuView().getChildAt(1).performClick();
		((android.widget.EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				android.widget.EditText.class, 0)).setText("Kettle");
		// The rename shows in the room row and in dev_info's DevName for that device only.
		press(main.getString(R.string.bc43));
		assertEquals("Kettle\n>\nTS01-0001\n>\n", rows());
		assertEquals("Kettle;TS01-0001;", db("select DevName from dev_info"));

		// Removing from the room keeps the device bound; the last one leaves the text 'null'.
		removeRow(1);
		// Removing row 1 drops TS01-0001 together with its comma from DevNums.
		assertEquals("9999-0001;", db("select DevNums from room_info"));
		assertEquals("Kettle\n>\n", rows());
		removeRow(0);
		assertEquals("null;", db("select DevNums from room_info"));
		assertEquals("", rows());
		assertEquals(2, GlobalData.devInfoVec.size());
		// Both devices stay signed in and stay in dev_info after leaving the room.
		assertEquals("9999-0001;TS01-0001;", db("select DevNum from dev_info"));
	}

	/**
	 * Swipe-menu item 0 removes a device and item 1 renames it; either needs a laid-out row to
	 * reach the menu.
	 */
	private void removeRow(int row) {
		layout(list);
		((SwipeMenuLayout) list.getChildAt(row)).getMenuView().getChildAt(0).performClick();
		press(roomScreen.getString(R.string.bc43));
	}

	@Test
	public void addingWithNoDevicesShowsItsToast_aRowOfNoKnownDeviceOpensNothing() throws Exception {
		room("Empty", null);
		MainFragment main = App.signIn();
		openRoom(main);
		// Keeps the latest dialog so the test can show that the add tap opens no new one.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		roomScreen.findViewById(R.id.adddefinitetime).performClick();
		assertEquals(main.getString(R.string.bc261), App.lastToast());
		assertSame(before, ShadowDialog.getLatestDialog());
		GlobalData.roomInfoVec.get(0).roomDevNumVec.add("GONE-0001"); // a device deleted meanwhile
		// An item click on a device number that is unknown to the app must start no activity.
		list.performItemClick(null, 0, 0);
		assertNull(App.next(roomScreen));
	}
}
