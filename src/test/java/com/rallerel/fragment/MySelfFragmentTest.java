/*
 * Tests the signed-in main screen's third tab: the update check, and the help and about entries.
 * setUp resets App, signs in, switches the TabHost to index 2, idles, and then keeps the root view
 * of the fragment found under the tab3 string tag. Each test clicks views inside that view, then
 * reads toasts, the latest dialog and the activities the main screen started. The update test
 * raises the service's appVersion to 2, so tearDown sets it back to 1 before the reset.
 */
package com.rallerel.fragment;

import static com.rallerel.fragment.DeviceListFragmentTest.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TabHost;

import com.common.uiview.AboutActivity;
import com.common.uiview.MainFragment;
import com.rallerel.help.HelpActivity;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.Tools;
import com.zennora.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.App;

/** The Me tab: J20 app update check, J23 help, J24 about. */
@RunWith(RobolectricTestRunner.class)
public class MySelfFragmentTest {
	private MainFragment main;
	private View tab;

	@Before
	public void setUp() throws Exception {
		App.reset();
		main = App.signIn();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// Gives the tab change time to attach its fragment before it is looked up by tag;
		// getView() below is called on that lookup's result.
		App.idleFor(100);
		tab = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab3)).getView();
	}

	@After
	public void tearDown() {
		App.service.appVersion = 1;
		App.reset();
	}

	/**
	 * Clicks uploadtxt, then waits in Screens.done until the progress HUD is gone, so the toast or
	 * dialog that the check leaves is in place before the caller asserts on it.
	 */
	private void checkForUpdate() throws Exception {
		tab.findViewById(R.id.uploadtxt).performClick();
		Screens.done();
	}

	@Test
	public void updateCheckSaysUpToDateOrDownloadsTheNewerApp() throws Exception {
		checkForUpdate();
		// With the service still at appVersion 1, the check ends in toast bc284 and shows no
		// dialog.
		assertEquals(main.getString(R.string.bc284), App.lastToast());

		final byte[] app = "newer app".getBytes("UTF-8");
		// Puts the bytes the client should download under the service's appFile name in the server
		// folder, then makes the service report version 2, above the 1 set in tearDown.
		Files.write(new File(App.serverFolder, App.service.appFile).toPath(), app);
		App.service.appVersion = 2;
		checkForUpdate();
		assertTrue(App.text(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(main.getString(R.string.bc283)));
		// Confirming the dialog with bc43 starts the download; the file is expected in the
		// LongerSmartDevice folder of external storage.
		press(main.getString(R.string.bc43));
		final File got = new File(Environment.getExternalStorageDirectory(), "LongerSmartDevice/" + App.service.appFile);
		// The download finishes off the test thread, so the test polls for a queued activity
		// start. peek leaves that start in the queue, so the getNextStartedActivity call below
		// still returns it.
		App.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(main).getNextStartedActivity();
		// The install step is an ACTION_VIEW intent whose data path is the downloaded file, and
		// that file holds exactly the bytes written on the server side.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(got.getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(app, Files.readAllBytes(got.toPath()));
	}

	@Test
	public void helpAndAboutOpenTheirScreens() throws Exception {
		tab.findViewById(R.id.helplay).performClick();
		Activity help = App.next(main);
		assertTrue(help instanceof HelpActivity);
		assertTrue(App.text(help.getWindow().getDecorView()).contains("Devices tab"));
		// The back button finishes HelpActivity; about is then opened from the same tab view.
		help.findViewById(R.id.commbackbtn).performClick();
		assertTrue(help.isFinishing());

		tab.findViewById(R.id.aboutlay).performClick();
		Activity about = App.next(main);
		assertTrue(about instanceof AboutActivity);
		assertTrue(App.text(about.getWindow().getDecorView()).contains("Version 1.0"));
	}
}
