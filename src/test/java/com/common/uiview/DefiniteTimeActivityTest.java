/*
 * Robolectric tests drive the timer screens for device 9999 and check the timer stored in
 * App.service. Each test starts from an App reset with that device's timer list cleared, so
 * timer() sees only what the test creates. The first test walks the add and edit screens,
 * asserting the validation toasts, the saved fields and the list row text. The second test creates
 * a timer through a service call, opens the list from the plug screen, toggles the timer twice and
 * deletes it through the swipe menu.
 */
package com.common.uiview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ai.android.picker.TimePicker;
import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.Tools;
import com.zennora.Screens;
import com.zennora.acplug.ShowAcPlugActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.App;
import standin.WebService;

/** J30 add and edit a server timer (its three checks), J31 enable/disable, J32 delete (plug 9999). */
@RunWith(RobolectricTestRunner.class)
public class DefiniteTimeActivityTest {
	private String devNum;
	private Activity list;

	@Before
	public void setUp() throws Exception {
		App.reset();
		App.standIns();
		devNum = App.device("9999").devNum;
		synchronized (App.service) {
			// This synchronizes on App.service, as timer() does, while it clears any timers this
			// device already had.
			App.service.timers.remove(devNum);
		}
	}

	@After
	public void tearDown() {
		App.reset();
	}

	private WebService.Timer timer() {
		synchronized (App.service) {
			List<WebService.Timer> l = App.service.timers.get(devNum);
			// Returns the first stored timer, or null once the list is empty, as after a delete.
			return l.isEmpty() ? null : l.get(0);
		}
	}

	private View row() {
		ListView lv = (ListView) list.findViewById(R.id.listView);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// A fixed 480x800 measure and layout gives the ListView real child views; without it
		// getChildAt(0) may be null.
		lv.layout(0, 0, 480, 800);
		return lv.getChildAt(0);
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private void save(Activity set) throws Exception {
		click(set, R.id.help_btn);
		assertEquals(set.getString(R.string.bc249), Screens.done());
		// The set screen's result code is passed to the list activity with receiveResult, so the
		// list handles it as if the screen had returned.
		Shadows.shadowOf(list).receiveResult(set.getIntent(), Shadows.shadowOf(set).getResultCode(), null);
	}

	@Test
	public void addThenEditKeepsTheRepeat() throws Exception {
		App.signInWith("9999");
		list = App.start(DefiniteTimeActivity.class, Screens.intent(DefiniteTimeActivity.class, "9999"));
		click(list, R.id.adddefinitetime);
		Activity set = App.next(list);
		TimePicker picker = (TimePicker) set.findViewById(R.id.timePicker);
		// A save before any switch or time is chosen is refused with toast bc251.
		click(set, R.id.help_btn);
		assertEquals(set.getString(R.string.bc251), App.lastToast());
		click(set, R.id.closeswitch); // "off", with an off time
		// Touching the hour wheel's first child counts as choosing a time on the picker.
		picker.getHourPicker().getChildAt(0).performClick();
		click(set, R.id.openswitch); // "on", no on time yet
		click(set, R.id.help_btn);
		assertEquals(set.getString(R.string.bc252), App.lastToast());
		picker.getMinPicker().getChildAt(0).performClick();
		// l1 opens the repeat choice, and the option labelled bc216 is what produces the week
		// "12345" asserted below.
		click(set, R.id.l1);
		Screens.tap(set.getString(R.string.bc216));
		save(set);
		WebService.Timer t = timer();
		assertEquals("12345", t.dsweek);
		assertEquals(1, t.dskg);
		// The times are compared as minutes since midnight, so 6:30 on either side is 6 * 60 + 30
		// = 390.
		assertEquals(picker.getHour() * 60 + picker.getMinute(), t.dsh * 60 + t.dsm);
		String hm = String.format("%02d:%02d", t.dsh, t.dsm);
		// The regex removes a whole ON or OFF line from the row text, leaving the repeat label,
		// then prefix bc226 with HH:mm.
		assertEquals(list.getString(R.string.bc216) + "\n" + list.getString(R.string.bc226) + hm, App.text(row())
				.replaceAll("(?m)^(ON|OFF)\n", "").trim());

		((ListView) list.findViewById(R.id.listView)).performItemClick(row(), 0, 0);
		// Clicking the row opens the edit screen for this timer, prefilled with its time and
		// weekday names.
		set = App.next(list);
		picker = (TimePicker) set.findViewById(R.id.timePicker);
		assertEquals(hm, String.format("%02d:%02d", picker.getHour(), picker.getMinute()));
		assertEquals("Mon,Tue,Wed,Thu,Fri", ((TextView) set.findViewById(R.id.time3)).getText().toString());
		click(set, R.id.closeswitch); // now "off", without an off time
		click(set, R.id.help_btn);
		// Switching to off without touching the picker is refused with toast bc253.
		assertEquals(set.getString(R.string.bc253), App.lastToast());
		picker.getHourPicker().getChildAt(0).performClick();
		save(set);
		t = timer();
		// The edit turned the timer to off (dskg 0) and kept its week string unchanged.
		assertEquals(0, t.dskg);
		assertEquals("12345", t.dsweek);
		assertEquals(list.getString(R.string.bc216), App.text(row()).split("\n")[0]);

		// a timer kept with an empty week repeats on no day
		Tools.getDevByDevNum(devNum).defTimeDataVec.get(0).dsweek = "";
		((ListView) list.findViewById(R.id.listView)).invalidateViews();
		// invalidateViews rebinds the row from the changed local copy, and only its first line,
		// the repeat label, is checked.
		assertEquals(list.getString(R.string.bc245), App.text(row()).split("\n")[0]);
	}

	@Test
	public void timerEnabledDisabledThenDeleted() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("devno", devNum);
		p.put("operation", "0");
		p.put("hour", "6");
		p.put("minute", "30");
		p.put("kg", "1");
		p.put("enable", "1");
		// Creates an enabled timer (hour 6, minute 30, kg 1) through the service, so the list has
		// one row without using the add screen.
		App.service.call("SetdevTime", p, null);
		Activity plug = Screens.open(ShowAcPlugActivity.class, "9999");
		click(plug, R.id.accountset);
		Screens.done();
		list = App.next(plug);
		// Each closewatch tap is confirmed by bc134 and flips enable in the service, first 1 to 0
		// and then back to 1.
		row().findViewById(R.id.closewatch).performClick();
		assertEquals(list.getString(R.string.bc134), Screens.done());
		assertEquals(0, timer().enable);
		row().findViewById(R.id.closewatch).performClick();
		assertEquals(list.getString(R.string.bc134), Screens.done());
		assertEquals(1, timer().enable);
		((SwipeMenuLayout) row()).getMenuView().getChildAt(0).performClick();
		// The delete is confirmed with dialog button bc43, after which the service holds no timer
		// and the list has no rows.
		Screens.tap(list.getString(R.string.bc43));
		assertEquals(list.getString(R.string.bc230), Screens.done());
		assertEquals(null, timer());
		assertEquals(0, ((ListView) list.findViewById(R.id.listView)).getCount());
	}
}
