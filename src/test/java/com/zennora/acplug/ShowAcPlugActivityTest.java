/*
 * Tests the plug screen against devices that run on the broker and a service driven through
 * App.service. A screen is opened from the device list or straight from its Intent via Screens.
 * After each tap, Screens.done waits for the reply, and the device's status is read back. Shared
 * state changed by a test is restored in finally: a stopped device is restarted and an added
 * firmware version is removed.
 */
package com.zennora.acplug;

import static org.junit.Assert.assertEquals;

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
import standin.Broker;
import standin.Device;

/** J27 live state and offline, J28 firmware, J33 outlets (one and two), controls of a device taken by another user. */
@RunWith(RobolectricTestRunner.class)
public class ShowAcPlugActivityTest {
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
	public void outletFollowsTheDeviceAndItsOfflineNotice() throws Exception {
		Device d = App.device("9999");
		// Starts from plug0 off, so the screen's first drawing must show the off background.
		d.put("plug0", 0);
		ShowAcPlugActivity s = (ShowAcPlugActivity) Screens.openFromList("9999");
		assertEquals(R.drawable.plug_offing, Screens.background(s.findViewById(R.id.plug9999)));
		s.findViewById(R.id.plug9999).performClick();
		assertEquals(s.getString(R.string.bc134), Screens.done());
		assertEquals(1, d.status().getInt("plug0"));
		assertEquals(R.drawable.plug_oning, Screens.background(s.findViewById(R.id.plug9999)));
		// The current line is bc293 followed by Float.toString of 100 divided by 220, then "A".
		assertEquals(s.getString(R.string.bc293) + (100 / 220f) + "A", App.text(s.findViewById(R.id.plugdl)).trim());
		d.put("plug0", 0);
		// The device changes state on its own and pushes it; the screen has to follow without any
		// tap.
		d.push();
		App.until(() -> Screens.background(s.findViewById(R.id.plug9999)) == R.drawable.plug_offing);
		try {
			// Once the device is stopped, the screen shows toast bc130. The restart in finally
			// keeps 9999 on Broker.URI for the other tests.
			d.stop();
			App.until(() -> s.getString(R.string.bc130).equals(App.lastToast()));
		} finally {
			d.start(Broker.URI);
		}
	}

	@Test
	public void twoOutletPlugSwitchesTheTappedOutletOnly() throws Exception {
		Device d = App.device("10086");
		d.put("plug0", 0);
		d.put("plug1", 0);
		// Both outlets start off; tapping plug1 must leave plug0 unchanged.
		ShowAcPlugActivity s = Screens.open(ShowAcPlugActivity.class, "10086");
		s.findViewById(R.id.plug1).performClick();
		assertEquals(s.getString(R.string.bc134), Screens.done());
		assertEquals(0, d.status().getInt("plug0"));
		assertEquals(1, d.status().getInt("plug1"));
		assertEquals(R.drawable.plug_oning, Screens.background(s.findViewById(R.id.plug1)));
		assertEquals(R.drawable.plug_offing, Screens.background(s.findViewById(R.id.plug0)));
	}

	@Test
	public void firmwareOfferedOnOpenUpdatesUntilNewest() throws Exception {
		Device d = App.device("9999");
		int ver = d.ver();
		// Newest firmware is two above the device's version, and each update raises it by one.
		App.service.firmwareVersions.put("9999", String.valueOf(ver + 2));
		try {
			ShowAcPlugActivity s = Screens.open(ShowAcPlugActivity.class, "9999");
			Screens.tap(s.getString(R.string.bc43)); // the offer on first open
			assertEquals(s.getString(R.string.bc301), Screens.done());
			assertEquals(ver + 1, d.ver());
			// the device now reports ver+1, still below the newest: offered again
			s.findViewById(R.id.uploaddevfile).performClick();
			Screens.tap(s.getString(R.string.bc119));
			Screens.tap(s.getString(R.string.bc43));
			assertEquals(s.getString(R.string.bc301), Screens.done());
			assertEquals(ver + 2, d.ver());
			s.findViewById(R.id.uploaddevfile).performClick();
			Screens.tap(s.getString(R.string.bc119));
			// At the newest version, the check ends in toast bc298 and offers nothing.
			assertEquals(s.getString(R.string.bc298), App.lastToast());
		} finally {
			App.service.firmwareVersions.remove("9999");
		}
	}

	@Test
	public void deviceBoundByAnotherUserRefusesItsControls() throws Exception {
		Device d = App.device("9999");
		ShowAcPlugActivity s = Screens.open(ShowAcPlugActivity.class, "9999");
		int plug0 = d.status().getInt("plug0");
		Map<String, String> p = new HashMap<String, String>();
		p.put("UserName", "someone-else");
		p.put("Password", "x");
		// Registers a second user, then binds this device to that user through the service.
		App.service.call("UserRegister", p, null);
		p.put("UserId", String.valueOf(App.service.users.get("someone-else").id));
		p.put("DevNo", d.devNum);
		p.put("dev_kind", d.devType);
		p.put("dev_type", d.model);
		App.service.call("UserBangdingDev", p, null); // the service pushes cmd 110 to this user
		App.until(() -> App.lastToast().contains("bound by others"));
		// Each of the three controls is refused with bc295. No HUD opens and plug0 keeps its
		// value, so nothing reached the device.
		for (int id : new int[] { R.id.plug9999, R.id.accountset, R.id.uploaddevfile }) {
			s.findViewById(id).performClick();
			assertEquals(s.getString(R.string.bc295), App.lastToast());
		}
		assertEquals(null, com.rallerel.tools.Tools.mSVProgressHUD);
		assertEquals(plug0, d.status().getInt("plug0"));
	}
}
