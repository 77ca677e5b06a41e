/*
 * Tests the switch screen for 1-, 2- and 3-gang models and the server timer list it opens. Each
 * gang is tapped alone, and the test checks that only that gang's plug key and background change.
 * Timers are written straight into App.service with SetdevTime, and then the list's text is
 * compared.
 */
package com.zennora.acswitch;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.common.uiview.DefiniteTimeActivity;
import com.rallerel.longer.wifidevs.en.R;
import com.zennora.Screens;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.App;
import standin.Device;

/** J34 one gang of 1-, 2- and 3-gang switches; J29 the device's server timers, opened from here. */
@RunWith(RobolectricTestRunner.class)
public class ShowAcSwitchActivityTest {
	@Before
	public void setUp() throws Exception {
		App.reset();
		App.standIns();
	}

	@After
	public void tearDown() {
		App.reset();
	}

	@Test
	public void eachGangSwitchesAlone() throws Exception {
		// Signs in once holding all three models; the loop then starts each screen directly from
		// its Intent.
		App.signInWith("TS01", "TS02", "TS03");
		for (int gangs = 1; gangs <= 3; gangs++) {
			Device d = App.device("TS0" + gangs);
			for (int k = 0; k < gangs; k++) {
				d.put("plug" + k, 0);
			}
			Activity s = App.start(ShowAcSwitchActivity.class, Screens.intent(ShowAcSwitchActivity.class, d.model));
			assertEquals(s.getString(R.string.bc135), Screens.done());
			GridView grid = (GridView) s.findViewById(R.id.deviceGridView);
			assertEquals(gangs, grid.getChildCount());
			// Taps the last gang. Every other gang must stay at 0, with the off background.
			grid.getChildAt(gangs - 1).findViewById(R.id.imageView).performClick();
			assertEquals(s.getString(R.string.bc134), Screens.done());
			for (int k = 0; k < gangs; k++) {
				assertEquals(k == gangs - 1 ? 1 : 0, d.status().getInt("plug" + k));
				assertEquals(k == gangs - 1 ? R.drawable.touchswitch_oning : R.drawable.touchswitch_offing,
						Screens.background(grid.getChildAt(k).findViewById(R.id.imageView)));
			}
			// Closes this screen before the next model's screen is started.
			s.finish();
		}
	}

	@Test
	public void serverTimersOpenWithTheirRepeatAndAction() throws Exception {
		Device d = App.device("TS02");
		// Removes this device's timers while holding App.service's monitor, so the list opens
		// empty.
		synchronized (App.service) {
			App.service.timers.remove(d.devNum);
		}
		Activity s = Screens.open(ShowAcSwitchActivity.class, "TS02");
		s.findViewById(R.id.accountset).performClick(); // none yet: "-1"
		Screens.done();
		Activity list = App.next(s);
		assertEquals(0, ((ListView) list.findViewById(R.id.listView)).getCount());
		list.finish();
		// Three timers follow, each with a different week value: "12345", "0123456" and null. Hour
		// and minute come out zero-padded, so 7 and 5 show as "07:05".
		add(d, "12345", 7, 5, 0);
		add(d, "0123456", 22, 30, 1);
		add(d, null, 8, 0, 1);
		s.findViewById(R.id.accountset).performClick();
		Screens.done();
		list = App.next(s);
		// The regex drops lines made only of ON or OFF, leaving each timer's repeat label and time
		// line.
		assertEquals(list.getString(R.string.bc216) + "\n" + list.getString(R.string.bc225) + "07:05\n"
				+ list.getString(R.string.bc215) + "\n" + list.getString(R.string.bc226) + "22:30\n"
				+ list.getString(R.string.bc245) + "\n" + list.getString(R.string.bc226) + "08:00",
				App.text(list.findViewById(R.id.listView)).replaceAll("(?m)^(ON|OFF)\n", "").trim());
	}

	/**
	 * Sends SetdevTime with operation 0 and enable 1. A null week is put into the map as null.
	 */
	private static void add(Device d, String week, int h, int m, int kg) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("devno", d.devNum);
		p.put("operation", "0");
		p.put("week", week);
		p.put("hour", "" + h);
		p.put("minute", "" + m);
		p.put("kg", "" + kg);
		p.put("enable", "1");
		App.service.call("SetdevTime", p, null);
	}
}
