package com.zennora.thermostat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ai.android.picker.NumPicker;
import com.ai.android.picker.TimePicker;
import com.common.uiview.MainFragment;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.Tools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.App;
import standin.Device;

/** The thermostat jobs J27, J28, J44-J50 on 8820L, 8808L and 8815, against their stand-in devices. */
@RunWith(RobolectricTestRunner.class)
public class ThermostatJobsTest {
	private Activity screen;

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

	/** Waits until the HUD is gone, and returns the toast it left. */
	private static String settle() throws Exception {
		App.until(new Callable<Boolean>() {
			public Boolean call() {
				return Tools.mSVProgressHUD == null;
			}
		});
		return App.lastToast();
	}

	private static String tap(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return settle();
	}

	/** Taps the item of the latest dialog (sheet or alert) that shows this text. */
	private static void choose(int textId) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(click(d.getWindow().getDecorView(), str(textId)));
	}

	private static boolean click(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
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

	/** Opens the device's screen as the device list's row tap does; waits for its state. */
	private Activity open(MainFragment main, String model) throws Exception {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		App.idleFor(100);
		ListView list = (ListView) main.findViewById(R.id.listView);
		shadowOf(list).populateItems();
		int row = GlobalData.devInfoVec.indexOf(Tools.getDevByDevNum(App.device(model).devNum));
		list.performItemClick(list.getChildAt(row), row, row);
		screen = App.next(main);
		assertEquals(str(R.string.bc135), settle());
		return screen;
	}

	private Activity open(Class<? extends Activity> cls, String model) throws Exception {
		screen = App.start(cls, new Intent().putExtra("devnum", App.device(model).devNum));
		assertEquals(str(R.string.bc135), settle());
		return screen;
	}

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
		Activity s = open(App.signInWith("8820L", "8808L", "8815"), "8820L");
		assertTrue(shown(s).contains("19℃"));
		assertEquals(str(R.string.bc134), tap(s, R.id.closebtn));
		assertEquals(1, d.status().getInt("power"));
		tap(s, R.id.childbtn);
		assertEquals(1, d.status().getInt("child"));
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
}
