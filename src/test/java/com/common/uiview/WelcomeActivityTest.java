/*
 * Robolectric tests that drive WelcomeActivity against App and a local WebService, covering
 * sign-in, account creation, the update offer and backup restore. Each test follows the same path:
 * it changes the service state, calls launch, then waits with shows/click on the latest dialog or
 * with reachesTabHost for the activity the launcher starts. Tests call App.reset in the middle and
 * launch again to replay startup under new server state. tearDown puts appVersion back to 1 and
 * force to 0 before resetting, so j3's offer does not reach the next test.
 */
package com.common.uiview;

import static standin.App.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallerel.datacenter.GlobalData;
import com.rallerel.longer.database.MyDataBase;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.ConfigData;
import com.rallerel.tools.GetUUID;
import com.rallerel.tools.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.App;
import standin.WebService;

/** J1-J4: the launcher signs in, creates the account, offers a newer app and restores the backup. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	/**
	 * Set by launch and read by reachesTabHost and the tests, so launch must run before either.
	 */
	private WelcomeActivity welcome;

	@Before
	public void setUp() throws Exception {
		App.reset();
		App.standIns();
	}

	@After
	public void tearDown() {
		App.service.appVersion = 1;
		App.service.force = 0;
		App.reset();
	}

	/**
	 * Resolves through the application context so expected texts can be built before any activity
	 * exists.
	 */
	private String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Waits until the latest dialog shows this text. */
	public static void shows(String text) throws Exception {
		// The null check comes first because getWindow on a missing dialog would throw; until
		// keeps re-evaluating the lambda.
		App.until(() -> ShadowDialog.getLatestDialog() != null
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
	}

	/** The account of this install exists on the server (registered from another run). */
	private String account() {
		// Uses the id the app derives for this install as both user name and password, so the
		// launcher's own sign-in matches this account; the service's reply is ignored.
		String uuid = GetUUID.id(RuntimeEnvironment.getApplication());
		java.util.Map<String, String> p = new java.util.HashMap<String, String>();
		p.put("UserName", uuid);
		p.put("Password", uuid);
		App.service.call("UserRegister", p, null);
		return uuid;
	}

	private WelcomeActivity launch() {
		// Idles the main looper for 2000 ms so posted startup steps run before the caller inspects
		// views or dialogs.
		welcome = App.start(WelcomeActivity.class, new Intent());
		App.idleFor(2000);
		return welcome;
	}

	private MainFragment reachesTabHost() throws Exception {
		// Waits for the launcher to finish first; App.next then returns the activity it started,
		// and any screen other than MainFragment fails the cast.
		App.until(() -> welcome.isFinishing());
		return (MainFragment) App.next(welcome);
	}

	/** Clicks the view showing this text in the latest dialog. */
	public static void click(String text) throws Exception {
		// Waiting through shows first keeps find from returning null; the 100 ms idle lets the
		// click's handlers run.
		shows(text);
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
		App.idleFor(100);
	}

	@Test
	public void j1SignsInWithTheInstallIdAndReloadsAfterAFailedSignIn() throws Exception {
		// With the service stopped, the first sign-in fails; the finally block starts a fresh
		// service on port 8080 with the same folder, so reload and tearDown reach a live one even
		// if an assertion inside fails.
		App.service.stop();
		View reload;
		try {
			launch();
			reload = welcome.findViewById(R.id.reload);
			App.until(() -> reload.getVisibility() == View.VISIBLE);
			assertEquals(s(R.string.bc239), App.lastToast());
			assertTrue(Tools.mSVProgressHUD == null);
		} finally {
			App.service = WebService.start(8080, App.serverFolder, 1);
		}
		// Reload repeats the sign-in, now against the restarted service, and this time reaches the
		// tab host.
		reload.performClick();
		MainFragment main = reachesTabHost();
		String uuid = GetUUID.id(welcome);
		assertEquals(uuid, ConfigData.UUID);
		// The service is locked while its users map is read, as this class does wherever it reads
		// or changes that map.
		synchronized (App.service) {
			assertEquals(ConfigData.USERID, App.service.users.get(uuid).id);
		}
		assertTrue(main != null);
		// no SD card: the launcher says so
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
		// With external storage reported removed, a new launch shows R.string.bc236 in a dialog.
		App.start(WelcomeActivity.class, new Intent());
		shows(s(R.string.bc236));
	}

	@Test
	public void j2NewInstallRegistersThenSignsIn_aRefusedRegistrationOrAnotherPhoneStops() throws Exception {
		// a known account signs in without registering again
		String uuid = GetUUID.id(RuntimeEnvironment.getApplication());
		launch();
		reachesTabHost();
		synchronized (App.service) {
			// Exactly one user carries the install id as its name, so the launcher registered at
			// most once.
			assertEquals(1, App.service.users.values().stream().filter(u -> u.name.equals(uuid)).count());
			// the login answers -3 and the registration "2" (the name is taken): reload offered
			App.service.users.get(uuid).password = "other";
		}
		App.reset();
		launch();
		App.until(() -> welcome.findViewById(R.id.reload).getVisibility() == View.VISIBLE);
		assertTrue(ShadowToast.showedToast(s(R.string.bc239)));
		// the account is bound to another phone
		synchronized (App.service) {
			App.service.users.get(uuid).password = uuid;
			App.service.users.get(uuid).mobileid = "another-phone";
		}
		App.reset();
		launch();
		// With mobileid changed, launch toasts R.string.bc189; after 3 more seconds the launcher
		// has still not finished.
		App.until(() -> ShadowToast.showedToast(s(R.string.bc189)));
		App.idleFor(3000);
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void j3NewerAppOffered_laterContinues_downloadAsksToInstall_forcedFailureClosesTheApp() throws Exception {
		// Service version 2 triggers the offer; a 20000-byte file of zeros under appFile is what a
		// download fetches.
		App.service.appVersion = 2;
		Files.write(new File(App.serverFolder, App.service.appFile).toPath(), new byte[20000]);
		launch();
		click(s(R.string.bc44)); // later
		reachesTabHost();

		App.reset();
		launch();
		// With force 0 the offer shows R.string.bc192; with force 1 below it shows R.string.bc190.
		shows(s(R.string.bc192));
		click(s(R.string.bc43)); // download
		App.until(() -> shadowOf(welcome).getNextStartedActivity() != null);
		// The progress dialog is picked out by its title, since other dialogs may be newer; max
		// and progress both 20000 mean the whole file was counted, and it is closed once done.
		Dialog progress = ShadowDialog.getShownDialogs().stream().filter(
				d -> s(R.string.bc194).equals(String.valueOf(shadowOf(d).getTitle()))).findFirst().get();
		assertEquals(20000, ((ProgressDialog) progress).getMax());
		assertEquals(20000, ((ProgressDialog) progress).getProgress());
		assertFalse(progress.isShowing());
		// The install intent must point at the saved APK under LongerSmartDevice, and its length
		// of 20000 shows the whole download was written.
		Intent install = shadowOf(welcome).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/LongerSmartDevice/" + App.service.appFile));
		assertEquals(20000, new File(install.getData().getPath()).length());

		// forced, and the file is not on the server: the failure tells the app will close
		App.reset();
		// Forced update with the file deleted: the download fails, an AlertDialog with
		// R.string.bc38 appears, and no activity is started.
		App.service.force = 1;
		new File(App.serverFolder, App.service.appFile).delete();
		launch();
		shows(s(R.string.bc190));
		click(s(R.string.bc43));
		App.until(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
				&& find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s(R.string.bc38)) != null);
		assertTrue(shadowOf(welcome).getNextStartedActivity() == null);
	}

	@Test
	public void j4FirstRunRestoresTheBackupFromTheServer_noneStartsEmpty() throws Exception {
		// Builds the server backup: a temporary base path, a database named "backup" with one room
		// "Kitchen", copied to uuid + ".data" in the server folder.
		String uuid = account();
		File backup = new File(App.serverFolder, uuid + ".data");
		String base = Tools.MyBasePath;
		Tools.MyBasePath = Files.createTempDirectory("backup").toString() + "/";
		MyDataBase db = MyDataBase.getInstance("backup");
		db.addMyRoomInfo2DB(new com.rallerel.callback.SoftCallback(), "Kitchen", null, null, null, null,
				new android.os.Handler(android.os.Looper.getMainLooper()));
		db.clear();
		// Clearing roomInfoVec means only the restore can bring "Kitchen" back into memory.
		GlobalData.roomInfoVec.clear();
		Files.copy(new File(Tools.MyBasePath + "backup.db").toPath(), backup.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// The base path is restored before launch so the app writes its own uuid.db to the usual
		// place; finally removes the server copy either way.
		Tools.MyBasePath = base;
		try {
			launch();
			reachesTabHost();
		} finally {
			backup.delete();
		}
		assertEquals(1, GlobalData.roomInfoVec.size());
		assertEquals("Kitchen", GlobalData.roomInfoVec.get(0).roomName);
		assertTrue(new File(Tools.MyBasePath + uuid + ".db").length() > 0);

		// another install: nothing on the server, an empty home
		App.reset();
		// Clearing the app's shared preferences makes this launch a first run again; with no
		// backup on the server the home is empty but the database file is still created.
		RuntimeEnvironment.getApplication().getSharedPreferences(ConfigData.SHARED_STR, Activity.MODE_PRIVATE)
				.edit().clear().commit();
		account();
		launch();
		reachesTabHost();
		assertEquals(0, GlobalData.roomInfoVec.size());
		assertTrue(new File(Tools.MyBasePath + ConfigData.UUID + ".db").exists());
	}
}
