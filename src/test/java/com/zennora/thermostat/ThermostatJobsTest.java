/*
 * Tests the thermostat screens for models 8820L, 8808L and 8815 against their Device objects. Each
 * test seeds the device with put or putByte, opens the screen via Screens.openFromList and
 * performs taps. It then reads d.status() or d.weekly() to check what the app sent. The helpers
 * keep this short: tap clicks a view and returns Screens.done(), and shown flattens the visible
 * text. setModel opens the next screen, and pick sets the time picker. App.reset before and after
 * each test clears screens and static state; App.standIns starts the devices only once.
 */
package com.zennora.thermostat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.android.picker.NumPicker;
import com.ai.android.picker.TimePicker;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.Tools;
import com.zennora.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.App;
import standin.Device;

/** The thermostat jobs J27, J28, J44-J50 on 8820L, 8808L and 8815, against their stand-in devices. */
@RunWith(RobolectricTestRunner.class)
public class ThermostatJobsTest {
	@Before
	public void setUp() throws Exception {
		App.reset();
		App.standIns();
	}

	@After
	public void tearDown() {
		App.reset();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Returns Screens.done() after the click, so a test can compare the screen's reported message
	 * with a string resource.
	 */
	private static String tap(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return Screens.done();
	}

	/**
	 * Flattens all visible text in the window, one line per view, for contains checks such as
	 * "19℃".
	 */
	private static String shown(Activity a) {
		return App.text(a.getWindow().getDecorView());
	}

	@Test
	public void j27_44_45_47_8820LShowsItsStateAndFollowsPowerChildAndMode() throws Exception {
		Device d = App.device("8820L");
		d.put("power", 0);
		d.put("child", 0);
		d.put("mode", 0);
		d.put("currtemp", 19);
		Activity s = Screens.openFromList("8820L", "8808L", "8815");
		assertTrue(shown(s).contains("19℃"));
		assertEquals(str(R.string.bc134), tap(s, R.id.closebtn));
		assertEquals(1, d.status().getInt("power"));
		tap(s, R.id.childbtn);
		assertEquals(1, d.status().getInt("child"));
		assertEquals(str(R.string.mode_manual) + str(R.string.mode_weekly) + str(R.string.mode_timer),
				label(s, R.id.model001) + label(s, R.id.model002) + label(s, R.id.model003));
		// The buttons do not map to mode values in order: model002 writes 2, model003 writes 1,
		// and model001 writes 0 and hides setmodelbtn.
		tap(s, R.id.model002);
		assertEquals(2, d.status().getInt("mode"));
		assertEquals(str(R.string.bc113), ((TextView) s.findViewById(R.id.setmodelbtn)).getText().toString());
		tap(s, R.id.model003);
		assertEquals(1, d.status().getInt("mode"));
		assertEquals(str(R.string.bc114), ((TextView) s.findViewById(R.id.setmodelbtn)).getText().toString());
		tap(s, R.id.model001);
		assertEquals(0, d.status().getInt("mode"));
		assertEquals(View.GONE, s.findViewById(R.id.setmodelbtn).getVisibility());
	}

	private static String label(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the hour and minute wheels directly; nothing is confirmed until the test clicks the
	 * screen's own button.
	 */
	private static void pick(Activity a, int h, int m) {
		TimePicker t = (TimePicker) a.findViewById(com.ai.android.picker.R.id.timePicker);
		t.getHourPicker().setValue(h);
		t.getMinPicker().setValue(m);
	}

	@Test
	public void j49_8820LWeeklyProgramIsReadEditedAndSaved() throws Exception {
		Device d = App.device("8820L");
		d.put("mode", 2);
		// Keeps the weekly string from its 13th comma on, comma included, so the assertion at the
		// end can check that only the first 13 fields changed.
		String rest = d.weekly().substring(nth(d.weekly(), 13));
		Activity s = Screens.openFromList("8820L");
		Activity week = setModel(s);
		ListView days = (ListView) week.findViewById(R.id.weektimelist);
		shadowOf(days).populateItems();
		// Opens the first day in the list; populateItems is needed first so that getChildAt(0)
		// returns a row.
		days.performItemClick(days.getChildAt(0), 0, 0);
		Activity edit = App.next(week);
		assertTrue(shown(edit).contains("06:00\n"));
		edit.findViewById(R.id.time1txtview).performClick();
		assertEquals(str(R.string.bc138), App.lastToast());
		edit.findViewById(R.id.time3txtview).performClick();
		Screens.tap(str(R.string.bc149));
		assertEquals("--", ((TextView) edit.findViewById(R.id.time3txtview)).getText().toString());
		edit.findViewById(R.id.thermostat3txtview).performClick();
		assertEquals(str(R.string.bc152), App.lastToast());
		edit.findViewById(R.id.time3txtview).performClick();
		// Slot 3 is set to 17:00 here, and help_btn then rejects the program, naming slots 3 and 4
		// in its toast.
		Screens.tap(str(R.string.bc148));
		pick(edit, 17, 0);
		edit.findViewById(R.id.timesettrue).performClick();
		edit.findViewById(R.id.help_btn).performClick();
		assertEquals(str(R.string.bc150) + 3 + str(R.string.bc150) + 4 + str(R.string.bc151), App.lastToast());
		// Moving slot 3 to 9:30 with setpoint 20 makes the program acceptable, so help_btn gives
		// cstr99 and closes the editor.
		edit.findViewById(R.id.time3txtview).performClick();
		Screens.tap(str(R.string.bc148));
		pick(edit, 9, 30);
		edit.findViewById(R.id.timesettrue).performClick();
		edit.findViewById(R.id.thermostat3txtview).performClick();
		((NumPicker) edit.findViewById(R.id.timePicker1)).setValue(20);
		edit.findViewById(R.id.timesettrue1).performClick();
		edit.findViewById(R.id.help_btn).performClick();
		assertEquals(str(R.string.cstr99), App.lastToast());
		assertTrue(edit.isFinishing());
		assertEquals(str(R.string.bc134), tap(week, R.id.help_btn));
		// The 13 expected fields include the edits made above: 9,30,20 is slot 3's time and
		// setpoint, and 17,0 is where the first try put it.
		assertEquals("18,6,0,22,9,30,20,17,0,22,22,0,18" + rest, d.weekly());
	}

	/** Taps setmodelbtn and returns the screen it opens. */
	private Activity setModel(final Activity s) throws Exception {
		// The next screen can start only after the looper has run the click's follow-up work, so
		// the wait polls for a queued start before App.next creates it.
		s.findViewById(R.id.setmodelbtn).performClick();
		App.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(s).peekNextStartedActivity() != null;
			}
		});
		return App.next(s);
	}

	@Test
	public void j50_8820LOneShotTimeIsSaved() throws Exception {
		Device d = App.device("8820L");
		d.put("mode", 1);
		d.put("dsh", 6);
		d.put("dsm", 15);
		d.put("dskg", 0);
		Activity set = setModel(Screens.openFromList("8820L"));
		TimePicker t = (TimePicker) set.findViewById(com.ai.android.picker.R.id.timePicker);
		// The picker opens on the seeded dsh and dsm, 6:15; after choosing 7:45 and clicking
		// timesetkg, dskg goes from 0 to 1.
		assertEquals(6, t.getHour());
		assertEquals(15, t.getMinute());
		pick(set, 7, 45);
		set.findViewById(R.id.timesetkg).performClick();
		assertEquals(str(R.string.bc134), tap(set, R.id.help_btn));
		JSONObject st = d.status();
		assertEquals(7, st.getInt("dsh"));
		assertEquals(45, st.getInt("dsm"));
		assertEquals(1, st.getInt("dskg"));
	}

	@Test
	public void j27_47_49_50_8815ShowsItsStateAndSavesItsWeekAndTime() throws Exception {
		Device d = App.device("8815");
		d.putByte(2, 0);
		d.putByte(3, 0);
		d.putByte(6, 23);
		d.putByte(16, 47);
		Activity s = Screens.openFromList("8815");
		assertTrue(shown(s).contains("23℃\n"));
		assertTrue(shown(s).contains(str(R.string.bc137) + "47%"));
		tap(s, R.id.model002);
		// Tapping model002 on the 8815 sets character 7 of baseinfo to 1.
		assertEquals(1, d.status().getString("baseinfo").charAt(7) - '0');
		Activity week = setModel(s);
		assertNotEquals(str(R.string.bc239), App.lastToast());
		ListView days = (ListView) week.findViewById(R.id.weektimelist);
		shadowOf(days).populateItems();
		// Opens the last row, position 6, so that the saved change lands at the end of the weekly
		// string.
		days.performItemClick(days.getChildAt(6), 6, 6);
		Activity edit = App.next(week);
		edit.findViewById(R.id.thermostat6txtview).performClick();
		((NumPicker) edit.findViewById(R.id.timePicker1)).setValue(34);
		edit.findViewById(R.id.timesettrue1).performClick();
		assertTrue(shown(edit).contains("OFF"));
		edit.findViewById(R.id.help_btn).performClick();
		String before = d.weekly();
		assertEquals(str(R.string.bc134), tap(week, R.id.help_btn));
		// Only the last field of the weekly string changes; it becomes the 34 picked above.
		assertEquals(before.substring(0, before.lastIndexOf(',') + 1) + "34", d.weekly());
		tap(s, R.id.model003);
		Activity set = setModel(s);
		pick(set, 21, 5);
		((android.widget.ToggleButton) set.findViewById(R.id.timesetkg)).setChecked(true);
		assertEquals(str(R.string.bc134), tap(set, R.id.help_btn));
		String b = d.status().getString("baseinfo");
		// Hour and minute are written as two hex bytes: 21:05 gives "15" and "05", and the checked
		// toggle sets bit 0x40 of the next byte.
		assertEquals("1505", b.substring(0, 4));
		assertEquals(0x40, Integer.parseInt(b.substring(4, 6), 16) & 0x40);
		assertEquals(2, Integer.parseInt(b.substring(6, 8), 16));
		// no stored status to build baseinfo from: TimeSetActivity asks the device (cmd 17) first
		Tools.getDevByDevNum(d.devNum).JsonString = null;
		set = setModel(s);
		// The picker reopens on 21, read back from the device now that no stored status is left.
		assertEquals(21, ((TimePicker) set.findViewById(com.ai.android.picker.R.id.timePicker)).getHour());
		pick(set, 22, 10);
		set.findViewById(R.id.timesetkg).performClick();
		assertEquals(str(R.string.bc134), tap(set, R.id.help_btn));
		b = d.status().getString("baseinfo");
		// 22:10 gives "160A" (0x16 and 0x0A). Clicking timesetkg clears the 0x40 bit that the
		// earlier setChecked(true) set.
		assertEquals("160A", b.substring(0, 4));
		assertEquals(0, Integer.parseInt(b.substring(4, 6), 16) & 0x40);
	}

	@Test
	public void j46_8820LSetpointsStepWithinTheirLimitsAndFollowTheArc() throws Exception {
		Device d = App.device("8820L");
		d.put("settemp", 33);
		d.put("pro_temp", 10);
		Activity s = Screens.openFromList("8820L");
		// At 33, addbtn sends nothing and reports bc307; subbtn then steps to 32.
		assertEquals(str(R.string.bc307), tap(s, R.id.addbtn));
		assertEquals(str(R.string.bc134), tap(s, R.id.subbtn));
		assertEquals(32, d.status().getInt("settemp"));
		tap(s, R.id.setbhthermostat);
		// pro_temp at 10 refuses a further step down with bc308, but addbtn steps it up to 11.
		assertEquals(str(R.string.bc308), tap(s, R.id.subbtn));
		tap(s, R.id.addbtn);
		assertEquals(11, d.status().getInt("pro_temp"));
		tap(s, R.id.sethjthermostat);
		View arc = s.findViewById(R.id.seekArc);
		// The arc needs a size before it takes touches. A press and release at (200, 10), top
		// centre of a 400 × 400 box, sets settemp to 21 and leaves pro_temp at 11.
		arc.layout(0, 0, 400, 400);
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 200, 10, 0));
		}
		assertEquals(str(R.string.bc134), Screens.done());
		assertEquals(21, d.status().getInt("settemp"));
		assertEquals(11, d.status().getInt("pro_temp"));
		// held down two steps and let go: one command, and the click that ends it sends nothing
		assertEquals(1, Screens.longPress(s.findViewById(R.id.addbtn), 2, d));
		// Two held steps from 21 give 23.
		assertEquals(23, d.status().getInt("settemp"));
	}

	@Test
	public void j44_45_46_8815PowerChildLockAndTheDevicesProtectionLimit() throws Exception {
		Device d = App.device("8815");
		d.putByte(2, 0);
		d.putByte(4, 44);
		d.putByte(15, 45);
		Activity s = Screens.openFromList("8815");
		assertEquals(str(R.string.bc134), tap(s, R.id.closebtn));
		// closebtn sets 0x08 within the two bits masked by 0x0c, and childbtn then adds 0x04.
		assertEquals(0x08, Integer.parseInt(d.status().getString("baseinfo").substring(4, 6), 16) & 0x0c);
		tap(s, R.id.childbtn);
		assertEquals(0x0c, Integer.parseInt(d.status().getString("baseinfo").substring(4, 6), 16) & 0x0c);
		tap(s, R.id.setbhthermostat);
		tap(s, R.id.addbtn);
		// One step from the seeded 44 writes "2D" (45). The next step reports bc307 at 45, the
		// value seeded in byte 15, and one held step down writes "2C".
		assertEquals("2D", d.status().getString("baseinfo").substring(8, 10));
		assertEquals(str(R.string.bc307), tap(s, R.id.addbtn));
		assertEquals(1, Screens.longPress(s.findViewById(R.id.subbtn), 1, d));
		assertEquals("2C", d.status().getString("baseinfo").substring(8, 10));
		d.putByte(17, 5);
		s.findViewById(R.id.uploaddevfile).performClick();
		Screens.tap(str(R.string.bc304));
		Activity tools = App.next(s);
		assertTrue(shown(tools).contains("0℃"));
		for (int i = 0; i < 6; i++) {
			tools.findViewById(R.id.addbtn).performClick();
		}
		// Six presses from 0℃ end on 5℃, the value put into byte 17, and confirming writes "0A" at
		// offset 34.
		assertTrue(shown(tools).contains("5℃"));
		assertEquals(str(R.string.bc134), tap(tools, R.id.btntrue));
		assertEquals("0A", d.status().getString("baseinfo").substring(34, 36));
	}

	@Test
	public void j48_8808LCalibrationAndDoubleFlagThroughThermostatSetTools() throws Exception {
		Device d = App.device("8808L");
		d.put("adjust", 9);
		d.put("double", 0);
		Activity s = Screens.openFromList("8808L");
		assertEquals(View.GONE, s.findViewById(R.id.model001).getVisibility());
		s.findViewById(R.id.uploaddevfile).performClick();
		Screens.tap(str(R.string.bc304));
		Activity tools = App.next(s);
		assertTrue(shown(tools).contains("0℃"));
		for (int i = 0; i < 10; i++) {
			tools.findViewById(R.id.subbtn).performClick();
		}
		tools.findViewById(R.id.addbtn).performClick();
		// Ten presses down and one up show -8℃, and swjc turns double from 0 to 1 once saved.
		assertTrue(shown(tools).contains("-8℃"));
		tools.findViewById(R.id.swjc).performClick();
		assertEquals(str(R.string.bc134), tap(tools, R.id.btntrue));
		assertEquals(1, d.status().getInt("adjust"));
		assertEquals(1, d.status().getInt("double"));
		// Passing the tools screen's result back to the main screen is what makes the reopened
		// tools screen show -8℃.
		shadowOf(s).receiveResult(tools.getIntent(), Activity.RESULT_OK, shadowOf(tools).getResultIntent());
		s.findViewById(R.id.uploaddevfile).performClick();
		Screens.tap(str(R.string.bc304));
		tools = App.next(s);
		assertTrue(shown(tools).contains("-8℃"));
	}

	@Test
	public void j28_firmwareUpdateFromTheFirstOpenPromptAndTheSheet() throws Exception {
		Device d = App.device("8820L"), h = App.device("8815");
		int ver = d.ver(), hver = h.ver();
		// Both models are offered a version one above their own. The first open of each screen
		// prompts, and accepting raises d.ver() by exactly one.
		App.service.firmwareVersions.put("8820L", String.valueOf(ver + 1));
		App.service.firmwareVersions.put("8815", String.valueOf(hver + 1));
		try {
			Activity s = Screens.openFromList("8820L", "8815");
			Screens.tap(str(R.string.bc43));
			assertEquals(str(R.string.bc133), Screens.done());
			assertEquals(ver + 1, d.ver());
			s.findViewById(R.id.uploaddevfile).performClick();
			Screens.tap(str(R.string.bc119));
			// Asked again from the sheet after updating, the screen answers bc298.
			assertEquals(str(R.string.bc298), App.lastToast());
			s.finish();
			App.start(ShowThermostat88_15_20Activity.class, new Intent().putExtra("devnum", h.devNum));
			Screens.done();
			Screens.tap(str(R.string.bc43));
			assertEquals(str(R.string.bc133), Screens.done());
			assertEquals(hver + 1, h.ver());
		} finally {
			// The offered versions are removed even on failure, so that later tests open without a
			// prompt.
			App.service.firmwareVersions.remove("8820L");
			App.service.firmwareVersions.remove("8815");
		}
	}

	@Test
	public void j27_8808LShowsItsStateAndGoesOffline() throws Exception {
		Device d = App.device("8808L");
		d.put("currtemp", 18);
		Activity s = Screens.openFromList("8808L");
		assertTrue(shown(s).contains("18℃"));
		d.put("currtemp", 24);
		// The pushed reading must reach the open screen without a reopen; until fails the test if
		// 24℃ never shows.
		d.push();
		App.until(new Callable<Boolean>() {
			public Boolean call() {
				return shown(s).contains("24℃");
			}
		});
		assertEquals(1, Screens.longPress(s.findViewById(R.id.addbtn), 1, d));
		assertEquals(23, d.status().getInt("settemp"));
		try {
			d.stop();
			App.until(new Callable<Boolean>() {
				public Boolean call() {
					return str(R.string.bc130).equals(App.lastToast());
				}
			});
			assertEquals(str(R.string.bc136), tap(s, R.id.closebtn));
			// With the device marked unusable, childbtn only toasts bc295 and never shows a
			// progress HUD.
			Tools.getDevByDevNum(d.devNum).isCanUse = false;
			s.findViewById(R.id.childbtn).performClick();
			assertEquals(str(R.string.bc295), App.lastToast());
			assertEquals(null, Tools.mSVProgressHUD);
		} finally {
			d.start(standin.Broker.URI);
		}
	}

	/**
	 * Returns the index of the commas-th comma, or -1 when commas is 0; for example, nth("a,b,c",
	 * 2) is 3.
	 */
	private static int nth(String s, int commas) {
		int i = -1;
		for (int k = 0; k < commas; k++) {
			i = s.indexOf(',', i + 1);
		}
		return i;
	}
}
