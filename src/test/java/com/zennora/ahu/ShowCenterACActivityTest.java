/*
 * Tests the central AC screen for models AC01 and AC02. open() sets a known status on the device
 * and opens the screen. It also stores the device and screen in d and s, which tap(), drag(),
 * settings() and save() all use. Each control is tapped, its reply is awaited with Screens.done,
 * and the device's value and the control's drawable are checked. Refused taps are recognised by a
 * toast and the absence of a progress HUD.
 */
package com.zennora.ahu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ai.android.picker.NumPicker;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.Tools;
import com.zennora.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.App;
import standin.Device;

/** J37 power, J38 set temperature, J39 mode, J40 sleep, J41 fan, J42 countdown (AC02), J43 SetTools. */
@RunWith(RobolectricTestRunner.class)
public class ShowCenterACActivityTest {
	private Device d;
	private ShowCenterACActivity s;

	@Before
	public void setUp() throws Exception {
		App.reset();
		App.standIns();
	}

	@After
	public void tearDown() {
		App.reset();
	}

	private ShowCenterACActivity open(String model, int settemp) throws Exception {
		// Zeroes the nine status keys and sets limits of 16 to 30 before opening, so the first
		// values the screen shows are known.
		d = App.device(model);
		String[] keys = { "power", "mode", "sleep", "speed", "hour", "min", "abs", "adjust", "tempctrl" };
		for (String k : keys) {
			d.put(k, 0);
		}
		d.put("tempmin", 16);
		d.put("tempmax", 30);
		d.put("settemp", settemp);
		return s = Screens.open(ShowCenterACActivity.class, model);
	}

	/** Taps the control, waits for the reply, returns the device's value of key. */
	private int tap(int id, String key) throws Exception {
		s.findViewById(id).performClick();
		// A control reply ends in toast bc135, where outlet replies end in bc134.
		assertEquals(s.getString(R.string.bc135), Screens.done());
		return d.status().getInt(key);
	}

	@Test
	public void powerModeSleepAndFanReachTheDevice() throws Exception {
		open("AC01", 24);
		assertEquals(View.GONE, s.findViewById(R.id.definitimelayout).getVisibility()); // server timers instead
		assertEquals(1, tap(R.id.openclosebtn, "power"));
		assertEquals(R.drawable.o_open, Screens.background(s.findViewById(R.id.openclosebtn)));
		assertEquals(1, tap(R.id.model1, "mode"));
		assertEquals(R.drawable.zre1, Screens.background(s.findViewById(R.id.model1)));
		s.findViewById(R.id.model1).performClick(); // already heat: nothing sent
		assertNull(Tools.mSVProgressHUD);
		assertEquals(0, tap(R.id.model0, "mode"));
		assertEquals(1, tap(R.id.model2, "sleep"));
		assertEquals(R.drawable.model4_1, Screens.background(s.findViewById(R.id.model2)));
		assertEquals(1, tap(R.id.fspeed, "speed"));
		assertEquals(R.drawable.speed1, Screens.background(s.findViewById(R.id.showwindspeed)));
		assertEquals(2, tap(R.id.fspeed, "speed"));
		assertEquals(3, tap(R.id.fspeed, "speed"));
		assertEquals(0, tap(R.id.fspeed, "speed")); // back to auto
		assertEquals(View.VISIBLE, s.findViewById(R.id.autotxt).getVisibility());
		assertEquals(0, tap(R.id.openclosebtn, "power"));
	}

	@Test
	public void targetTemperatureStopsAtItsLimitsAndFollowsTheArc() throws Exception {
		open("AC01", 29);
		// From 29, one add reaches the maximum of 30. The next add is refused with bc307 and opens
		// no HUD.
		assertEquals(30, tap(R.id.addbtn, "settemp"));
		s.findViewById(R.id.addbtn).performClick();
		assertEquals(s.getString(R.string.bc307), App.lastToast());
		assertNull(Tools.mSVProgressHUD);
		d.put("settemp", 16);
		d.put("currset", 21);
		d.push();
		// tempnum shows the pushed currset of 21, not settemp.
		App.until(() -> "21℃".equals(((TextView) s.findViewById(R.id.tempnum)).getText().toString()));
		s.findViewById(R.id.subbtn).performClick();
		assertEquals(s.getString(R.string.bc308), App.lastToast());
		assertNull(Tools.mSVProgressHUD);
		drag(0, -0.8f); // the top of the arc: mid-range
		assertEquals(s.getString(R.string.bc135), Screens.done());
		// Mid-range is 16 + (30 - 16) / 2 = 23.
		assertEquals(16 + (30 - 16) / 2, d.status().getInt("settemp"));
		// held down one step and let go: that one step is sent, the click that ends it is not
		assertEquals(1, Screens.longPress(s.findViewById(R.id.subbtn), 1, d));
		// The one step held down takes 23 to 22.
		assertEquals(16 + (30 - 16) / 2 - 1, d.status().getInt("settemp"));
	}

	/** Touches the arc at this offset from its centre (in half its smaller side) and lets go. */
	private void drag(float dx, float dy) {
		View arc = s.findViewById(R.id.seekArc);
		float r = Math.min(arc.getWidth(), arc.getHeight()) / 2f;
		float x = arc.getWidth() / 2f + dx * r, y = arc.getHeight() / 2f + dy * r;
		long t = SystemClock.uptimeMillis();
		arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		arc.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void countdownTimerSetChangedAndCancelled() throws Exception {
		// AC02 hides the server-timer button and shows the countdown controls.
		open("AC02", 24);
		assertEquals(View.GONE, s.findViewById(R.id.accountset).getVisibility());
		s.findViewById(R.id.definitimetype1).performClick(); // none set: the hour/minute dialog
		Screens.tap("+"); // hour 0 -> 1
		Screens.tap(s.getString(R.string.bc43));
		assertEquals(s.getString(R.string.bc135), Screens.done());
		assertEquals(1, d.status().getInt("hour"));
		// One hour with no minutes shows as bc226 followed by "01:00h".
		assertEquals(s.getString(R.string.bc226) + "01:00h", App.text(s.findViewById(R.id.deftextview)).trim());
		s.findViewById(R.id.defbtn).performClick(); // change it
		Screens.tap("+");
		Screens.tap(s.getString(R.string.bc43));
		assertEquals(s.getString(R.string.bc135), Screens.done());
		assertEquals(2, d.status().getInt("hour"));
		s.findViewById(R.id.definitimetype1).performClick(); // set: asks to cancel
		Screens.tap(s.getString(R.string.bc43));
		assertEquals(s.getString(R.string.bc135), Screens.done());
		// Cancelling sets both hour and min to 0.
		assertEquals(0, d.status().getInt("hour") + d.status().getInt("min"));
		assertEquals(s.getString(R.string.bc312), ((TextView) s.findViewById(R.id.definitimetype1)).getText());
		assertEquals(View.GONE, s.findViewById(R.id.setdeflayout).getVisibility());
	}

	@Test
	public void settingsSendOnlyChangesAndTheScreenUsesTheNewLimits() throws Exception {
		open("AC01", 30);
		Activity set = settings();
		// Saving with nothing changed is refused with bc306.
		set.findViewById(R.id.btntrue).performClick();
		assertEquals(s.getString(R.string.bc306), App.lastToast());
		set.findViewById(R.id.qffbs).performClick(); // only abs changed
		save(set);
		assertEquals(1, d.status().getInt("abs"));
		set = settings();
		set.findViewById(R.id.addbtn).performClick(); // calibration +1
		set.findViewById(R.id.l2).performClick(); // max temperature picker, 30
		((NumPicker) set.findViewById(R.id.timePicker)).getHourPicker().getChildAt(0).performClick();
		save(set);
		assertEquals(1, d.status().getInt("adjust"));
		// Clicking the picker's first row raises the maximum to 31, and the adjust key gets the +1
		// calibration.
		assertEquals(31, d.status().getInt("tempmax"));
		drag(0.55f, 0.55f); // the arc's end: the new maximum
		assertEquals(s.getString(R.string.bc135), Screens.done());
		// The arc's end now maps to the new maximum of 31, so the screen already uses the updated
		// limits.
		assertEquals(31, d.status().getInt("settemp"));
		s.findViewById(R.id.addbtn).performClick();
		assertEquals(s.getString(R.string.bc307), App.lastToast());
		assertEquals("1℃", ((TextView) settings().findViewById(R.id.xznum)).getText().toString());
	}

	/**
	 * Opens the settings screen through bc304 in the uploaddevfile sheet, and returns it.
	 */
	private Activity settings() {
		s.findViewById(R.id.uploaddevfile).performClick();
		Screens.tap(s.getString(R.string.bc304));
		return App.next(s);
	}

	/**
	 * After the saved reply, hands the settings screen's OK result and result Intent back to the
	 * main screen as the framework would. This is how the main screen takes up the new limits.
	 */
	private void save(Activity set) throws Exception {
		set.findViewById(R.id.btntrue).performClick();
		assertEquals(s.getString(R.string.bc134), Screens.done());
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		shadowOf(s).receiveResult(set.getIntent(), Activity.RESULT_OK, shadowOf(set).getResultIntent());
	}
}
