/*
 * Robolectric tests open the statistics screen from the Me tab and compare what it shows with the
 * service's own week record for a device. The main test runs plug 9999 until the record holds a
 * nonzero figure and derives today's hours, energy and cost from its minutes. It then checks the
 * week, month and year views, the device picker, a non-JSON reply and the power and price dialog.
 * shown() flattens the list and appends the total line so a single string can be matched.
 */
package com.common.uiview;

import static standin.App.find;

import static com.rallerel.fragment.DeviceListFragmentTest.db;
import static com.rallerel.fragment.DeviceListFragmentTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.App;
import standin.Device;

/** J21 usage statistics and J22 power/price settings, from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class ShowDataFromFWQActivityTest {
	private Activity screen;

	@Before
	public void setUp() {
		App.reset();
	}

	@After
	public void tearDown() {
		App.reset();
	}

	private void open(MainFragment main) throws Exception {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The Me tab is index 2, and its fragment is found by the tab3 label used as the tag.
		App.idleFor(100);
		main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab3)).getView()
				.findViewById(R.id.dlchakan).performClick();
		screen = App.next(main);
		Screens.done();
	}

	private String shown() {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// Newlines become spaces and the middletools total is appended after "| ", so a row reads
		// as its label followed by its figures.
		return App.text(list).replace('\n', ' ') + "| " + ((TextView) screen.findViewById(R.id.middletools)).getText();
	}

	/** The service's week reply for the device; the screen asks the same. */
	private static String record(String devNum) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("DevNo", devNum);
		// Type 1 with today's ISO date (yyyy-MM-dd) asks for the week containing today.
		p.put("Type", "1");
		p.put("DateTime", LocalDate.now().toString());
		return App.service.call("GetRecordByDevNo", p, null);
	}

	private void pick(int row) throws Exception {
		// tv_value opens a popup list of choices; index 0 is used below as all devices.
		screen.findViewById(R.id.tv_value).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.performItemClick(null, row, row);
		Screens.done();
	}

	private void period(int button) throws Exception {
		screen.findViewById(button).performClick();
		Screens.done();
	}

	@Test
	public void figuresPerPeriodAndDeviceUseTheSetPowerAndPrice() throws Exception {
		MainFragment main = App.signInWith("9999", "TS01");
		final Device plug = App.device("9999");
		try {
			// Switching the plug on lets the service count minutes, and finally turns it off again
			// even if the wait fails.
			plug.put("plug0", 1);
			plug.push();
			App.until(new Callable<Boolean>() {
				public Boolean call() {
					// The loop ends once any digit 1 to 9 appears in the reply, meaning some
					// nonzero count was recorded.
					return !record(plug.devNum).matches("[^1-9]*");
				}
			});
		} finally {
			plug.put("plug0", 0);
			plug.push();
		}
		Thread.sleep(300);
		String today = LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
		// Today's minutes are read by the short English day name, for example the text
		// Wed","minutes":8.
		Matcher m = Pattern.compile(today + "\",\"minutes\":(\\d+)").matcher(record(plug.devNum));
		assertTrue(m.find());
		int min = Integer.parseInt(m.group(1));
		DecimalFormat df = new DecimalFormat("0.00");
		// Hours are min / 60 at two decimals, so 8 minutes gives 0.13h.
		String total = "| Total time: " + df.format(min / 60f) + "h";

		open(main);
		String week = shown();
		assertTrue(week, week.startsWith("Mon "));
		// Default figures are min/60 hours, min/20 kWh and min/40 cost, matching 3000 W at 0.5 a
		// kWh; 8 minutes gives 0.13, 0.40 and 0.20.
		assertTrue(week, week.contains(today + " " + df.format(min / 60f) + " " + df.format(min / 20f) + " "
				+ df.format(min / 40f) + " "));
		assertTrue(week, week.endsWith(total));
		period(R.id.button_two);
		String month = shown();
		// The month view starts with the month number followed by M1D~, for example 5M1D~ for May.
		assertTrue(month, month.startsWith(LocalDate.now().getMonthValue() + "M1D~") && month.endsWith(total));
		period(R.id.button_three);
		String year = shown();
		// The year view has 12 labels ending in "M ", so splitting on it yields 13 parts.
		assertEquals(year, 12, year.split("M ").length - 1);
		assertTrue(year, year.contains(LocalDate.now().getYear() + "Y12M ") && year.endsWith(total));
		period(R.id.button_one);
		pick(2);
		// Row 2 is a device that never ran, so its total is 0.00h.
		assertTrue(shown().endsWith("| Total time: 0.00h"));
		pick(1);
		// Row 1 is the plug, and since it alone ran, its view equals the all-devices week.
		assertEquals(week, shown());

		// a reply that is not JSON ends the wait with "No data received"
		Handler replies = ReflectionHelpers.getField(screen, "myHandler");
		// The progress indicator is shown first so that the reply has a wait to end.
		Tools.setProgressVisible(screen, screen.getString(R.string.bc108));
		Message.obtain(replies, 9, "<html>").sendToTarget();
		assertEquals(screen.getString(R.string.bc107), Screens.done());

		// 60 kW at 10 a kWh: each minute on is 1 kWh and costs 10.
		screen.findViewById(R.id.dlset).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The dialog lists each device with default power 3000 and default price 0.5.
		assertTrue(App.text(dialog).contains("9999-0001\nPower (W)\n3000\nPrice per kWh\n0.5\nTS01-0001"));
		((EditText) dialog.findViewById(R.id.dlpower)).setText("60000");
		((EditText) dialog.findViewById(R.id.dlprice)).setText("10");
		((EditText) find(dialog, EditText.class, 2)).setText(""); // TS01's power left empty: kept
		press(main.getString(R.string.bc43));
		// At the new settings, 8 minutes shows as 0.13 hours, 8.00 kWh and 80.00 cost.
		assertTrue(shown().contains(today + " " + df.format(min / 60f) + " " + min + ".00 " + (10 * min) + ".00 "));
		// GL and DF are ordered by DevNum: the plug holds the new pair, with the price stored as
		// 10.0, and TS01 keeps its defaults.
		assertEquals("60000,10.0;3000,0.5;", db("select GL||','||DF from d_dltj_info order by DevNum"));

		// all devices again, the second reply short of rows: the list is left as it was
		pick(0);
		String all = shown();
		((Vector<JSONObject>) ReflectionHelpers.getField(screen, "dataJsonVec")).set(1, new JSONObject("{\"returnedValue\":[]}"));
		screen.findViewById(R.id.dlset).performClick();
		press(main.getString(R.string.bc43));
		assertEquals(all, shown());
	}

	@Test
	public void noDevicesShowsItsToast() throws Exception {
		open(App.signIn());
		// With no devices the screen shows toast bc325 and sets no adapter on the list.
		assertEquals(screen.getString(R.string.bc325), App.lastToast());
		assertNull(((ListView) screen.findViewById(R.id.listview)).getAdapter());
		// No progress indicator is left showing after the empty load.
		assertNull(Tools.mSVProgressHUD);
		screen.findViewById(R.id.dlset).performClick();
		press(screen.getString(R.string.bc43));
		// Confirming the settings dialog with no devices still leaves the list without an adapter.
		assertNull(((ListView) screen.findViewById(R.id.listview)).getAdapter());
	}
}
