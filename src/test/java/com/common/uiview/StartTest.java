package com.common.uiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.ConfigData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.App;

/**
 * The start: the launcher signs a new install in against the stand-ins and reaches the tab host;
 * each screen's visible text is printed as it goes.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		App.reset();
	}

	@After
	public void tearDown() {
		App.reset();
	}

	@Test
	public void newInstallSignsInAndReachesTheThreeTabs() throws Exception {
		MainFragment main = App.signIn();
		assertTrue(App.service.users.containsKey(ConfigData.UUID));
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		for (int i = 0; i < 3; i++) {
			tabs.setCurrentTab(i);
			App.idleFor(100);
			System.out.println("== tab " + (i + 1) + "\n" + App.text(main.findViewById(android.R.id.tabhost)));
		}
		assertEquals(main.getString(R.string.tab3), tabs.getCurrentTabTag());
	}
}
