/*
 * Drives ShowLedLightActivity for device model 9998 under Robolectric and checks what reaches the
 * Device after each gesture. One test releases the timeline1 slider at two positions and checks
 * value1. The other taps closebtn twice and checks value0 and value1. Both end in showsOffline,
 * which stops the device, checks the toast and restarts it. App.reset runs before and after every
 * test so that no screen, timer or static state carries over.
 */
package com.zennora.ledlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;

import com.rallerel.longer.wifidevs.en.R;
import com.zennora.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.App;
import standin.Device;

/** J35 a channel's brightness (both scales), J36 the light on and off (9998, two channels). */
@RunWith(RobolectricTestRunner.class)
public class ShowLedLightActivityTest {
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
	public void sliderSetsItsChannelOnEitherScale() throws Exception {
		Device d = App.device("9998");
		d.put("value0", 0);
		d.put("value1", 0);
		ShowLedLightActivity s = Screens.open(ShowLedLightActivity.class, "9998");
		SeekBar bar = (SeekBar) s.findViewById(R.id.timeline1);
		// The two positions sit on either side of the 20 threshold, so both scales are exercised:
		// 10 gives 2000 and 50 gives 11250.
		int[][] cases = { { 10, 2000 }, { 50, 11250 } }; // p <= 20: p*200, else p*225
		for (int[] c : cases) {
			// Clearing the toast makes the wait below match this pass's reply, not the one left by
			// the previous case.
			ShadowToast.reset();
			bar.setProgress(c[0]);
			// setProgress alone sends nothing, so the listener's release callback is called
			// directly, as a finger lifting off would.
			shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
			App.until(() -> s.getString(R.string.bc135).equals(App.lastToast()));
			assertEquals(c[1], d.status().getInt("value1"));
			// The other channel must stay at 0: a release sets only its own channel.
			assertEquals(0, d.status().getInt("value0"));
			assertEquals(c[0], bar.getProgress());
		}
		assertEquals(R.drawable.o_open, Screens.background(s.findViewById(R.id.closebtn)));
		showsOffline(s, d);
	}

	/** After a send was answered, the light's offline message reads as offline, not as a reply. */
	private static void showsOffline(ShowLedLightActivity s, Device d) throws Exception {
		ShadowToast.reset();
		// The device is restarted in the finally block so that a failed assertion never leaves it
		// stopped for later tests.
		d.stop();
		try {
			// Any toast ends the wait; the next line then checks that it is the offline message.
			App.until(() -> App.lastToast() != null);
			assertEquals(s.getString(R.string.bc130), App.lastToast());
		} finally {
			d.start(standin.Broker.URI);
		}
	}

	@Test
	public void closeButtonTurnsTheLightOffThenOn() throws Exception {
		Device d = App.device("9998");
		d.put("value0", 4000);
		d.put("value1", 0);
		ShowLedLightActivity s = Screens.open(ShowLedLightActivity.class, "9998");
		// 4000 on channel 0 shows as progress 20, since 20 × 200 = 4000 on the lower scale.
		assertEquals(20, ((SeekBar) s.findViewById(R.id.timeline0)).getProgress());
		s.findViewById(R.id.closebtn).performClick();
		assertEquals(s.getString(R.string.bc135), Screens.done());
		assertEquals(0, d.status().getInt("value0"));
		assertEquals(R.drawable.o_close, Screens.background(s.findViewById(R.id.closebtn)));
		s.findViewById(R.id.closebtn).performClick();
		assertEquals(s.getString(R.string.bc135), Screens.done());
		// Turning the light back on writes 1 to both channels, not the 4000 it held before.
		assertEquals(1, d.status().getInt("value0"));
		assertEquals(1, d.status().getInt("value1"));
		assertEquals(R.drawable.o_open, Screens.background(s.findViewById(R.id.closebtn)));
		showsOffline(s, d);
	}
}
