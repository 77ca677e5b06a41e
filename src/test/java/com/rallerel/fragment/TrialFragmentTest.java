/*
 * Drives the main screen's scene buttons and room grid, then checks the results in three places:
 * device status through App.device, rows of the user's SQLite file through db(), and the
 * GlobalData lists. setUp resets App and clears MainFragment.isLongClick, which is static and so
 * is kept from one test to the next. The helpers grid(), editRoom() and editRoomDelete()
 * repopulate the GridView before each use, so each call reads the grid as it is drawn after the
 * last change.
 */
package com.rallerel.fragment;

import static com.common.uiview.WelcomeActivityTest.click;
import static com.common.uiview.WelcomeActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.common.uiview.AddRoomActivity;
import com.common.uiview.MainFragment;
import com.common.uiview.ModelActivity;
import com.common.uiview.RoomDevsListViewActivity;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.longer.wifidevs.en.R;
import com.rallerel.tools.ConfigData;
import com.rallerel.tools.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.App;
import standin.Device;

/** J9-J16: scenes and rooms on tab 1. */
@RunWith(RobolectricTestRunner.class)
public class TrialFragmentTest {
	private MainFragment main;

	@Before
	public void setUp() {
		App.reset();
		// Static flag set by a long press. J13 below shows that the click which follows a long
		// press opens nothing, so a flag left set by an earlier test could swallow a click here.
		MainFragment.isLongClick = false;
	}

	@After
	public void tearDown() {
		App.reset();
	}

	/**
	 * Opens the signed-in user's database file read-only and returns column 0 of the first row as
	 * text, or null when there is no row. A SQL NULL also gives null, so "null" as a result is
	 * stored text. try-with-resources closes the cursor and then the database.
	 */
	private String db(String sql) {
		try (SQLiteDatabase d = SQLiteDatabase.openDatabase(Tools.MyBasePath + ConfigData.userName + ".db", null,
				SQLiteDatabase.OPEN_READONLY); Cursor c = d.rawQuery(sql, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/**
	 * Gives each device one integer to compare against a scene. Plugs give plug0 plus plug2, where
	 * optInt counts a missing plug2 as 0, so the result is 0, 1 or 2. Hex devices parse characters
	 * 4 and 5 of baseinfo as one byte; ">>" binds tighter than "&", so "0c" gives 12 >> 3 = 1,
	 * then & 1 = 1. Every other device returns power.
	 */
	private static int on(Device d) throws Exception {
		if (d.devType.equals("touchplug") || d.devType.equals("plugbase")) {
			return d.status().getInt("plug0") + d.status().optInt("plug2");
		}
		if (d.hex) { // bit 3 of baseinfo byte 2
			return Integer.parseInt(d.status().getString("baseinfo").substring(4, 6), 16) >> 3 & 1;
		}
		return d.status().getInt("power");
	}

	/**
	 * Clicks the scene button, then polls until the four devices report the wanted values, in the
	 * order 9999, 8820L, TS03, 8815. A want of 2 can only come from the plug branch of on(), with
	 * plug0 and plug2 both at 1.
	 */
	private void scene(int id, final int... want) throws Exception {
		main.findViewById(id).performClick();
		final Device[] ds = { App.device("9999"), App.device("8820L"), App.device("TS03"), App.device("8815") };
		App.until(() -> on(ds[0]) == want[0] && on(ds[1]) == want[1] && on(ds[2]) == want[2]
				&& on(ds[3]) == want[3]);
	}

	@Test
	public void j9j10ScenesSwitchEveryDevice_theChosenDevicesAreSavedOrDiscarded() throws Exception {
		main = App.signInWith("9999", "8820L", "TS03", "8815");
		Thread.sleep(1000);
		scene(R.id.model0, 1, 1, 2, 1); // default scene flags 1,0,1,0,0
		// Scene 1 starts with every flag off, so all four devices end at 0.
		scene(R.id.model1, 0, 0, 0, 0);

		// J10: scene 2 also switches the plug on; the long press sends no scene
		assertTrue(main.findViewById(R.id.model1).performLongClick());
		ModelActivity model = (ModelActivity) App.next(main);
		assertTrue(App.text(model.getWindow().getDecorView()).contains(model.getString(R.string.bc286)));
		ListView list = (ListView) model.findViewById(R.id.listView);
		// Robolectric lays out no rows until populateItems is called, and getChildAt needs those
		// rows.
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.closewatch).performClick();
		// the row drawn again (scrolled back) shows the change not yet saved
		assertTrue(((ToggleButton) list.getAdapter().getView(0, null, list).findViewById(R.id.closewatch)).isChecked());
		// help_btn saves and closes. 9999's BackData now has its second flag at 1, and 8820L keeps
		// its default row.
		model.findViewById(R.id.help_btn).performClick();
		assertTrue(model.isFinishing());
		assertEquals("1,1,1,0,0,", db("select BackData from dev_info where DevNum='9999-0001'"));
		assertEquals("1,0,1,0,0,", db("select BackData from dev_info where DevNum='8820L-0001'"));
		// Saved scene 1 now switches only 9999 on.
		scene(R.id.model1, 1, 0, 0, 0);

		// a change left with back is dropped
		main.findViewById(R.id.model1).performLongClick();
		model = (ModelActivity) App.next(main);
		list = (ListView) model.findViewById(R.id.listView);
		shadowOf(list).populateItems();
		list.getChildAt(1).findViewById(R.id.closewatch).performClick();
		// Back with an unsaved toggle on row 1 (8820L) asks bc258; confirming with bc43 leaves the
		// screen. The database row and the in-memory modelArr[1] both keep their old 0.
		model.findViewById(R.id.commbackbtn).performClick();
		shows(model.getString(R.string.bc258));
		click(model.getString(R.string.bc43));
		assertTrue(model.isFinishing());
		assertEquals("1,0,1,0,0,", db("select BackData from dev_info where DevNum='8820L-0001'"));
		assertEquals(0, GlobalData.devInfoVec.get(1).modelArr[1]);
	}

	/**
	 * Populates the grid on every call so that getChildAt returns the current tiles after an add,
	 * rename or delete.
	 */
	private GridView grid() {
		GridView grid = (GridView) main.findViewById(R.id.deviceGridView);
		shadowOf(grid).populateItems();
		return grid;
	}

	/**
	 * Long-presses the first room tile, picks bc183 in the sheet, then picks the given item.
	 */
	private void editRoom(String item) throws Exception {
		grid().getChildAt(0).findViewById(R.id.imageView).performLongClick();
		click(main.getString(R.string.bc183));
		click(item);
	}

	/**
	 * Checks that the crop request is the CROP action on the expected source Uri. It then answers
	 * with a size-by-size bitmap under "data" as the crop's result; different sizes give different
	 * stored pictures.
	 */
	private void cropped(IntentForResult crop, Uri from, int size) {
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(from, crop.intent.getData());
		Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
	}

	@Test
	public void j11j16RoomsAreAddedOpenedRenamedGivenAPictureAndDeleted() throws Exception {
		main = App.signIn();
		// J11
		main.findViewById(R.id.triallayoutadd).performClick();
		click(main.getString(R.string.bc268));
		AddRoomActivity add = (AddRoomActivity) App.next(main);
		add.findViewById(R.id.register_btn).performClick();
		// Registering with an empty name gives toast bc202, and the screen stays open.
		assertEquals(add.getString(R.string.bc202), App.lastToast());
		((EditText) add.findViewById(R.id.username_edit)).setText("Kitchen");
		add.findViewById(R.id.roomimg).performClick();
		click(add.getString(R.string.bc196));
		add.findViewById(R.id.register_btn).performClick();
		// Saving finishes the activity asynchronously, hence the poll. The OK result is then
		// handed to main by hand, as the framework would after a startActivityForResult.
		App.until(() -> add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
		assertEquals("Kitchen\n", App.text(grid()));
		// Picture choice bc196 leaves the column holding the text "null", which differs from SQL
		// NULL given how db() reads it.
		assertEquals("null", db("select BmpBase64 from room_info where RoomName='Kitchen'"));

		// J13: the click ending a long press opens nothing; after the sheet's Cancel a tap opens the room
		View tile = grid().getChildAt(0).findViewById(R.id.imageView);
		tile.performLongClick();
		tile.performClick();
		click(main.getString(R.string.bc44));
		// Only after the sheet is cancelled with bc44 does a tap open the room; the tap that ends
		// the long press queued no activity.
		assertNull(shadowOf(main).peekNextStartedActivity());
		tile.performClick();
		RoomDevsListViewActivity room = (RoomDevsListViewActivity) App.next(main);
		// The room is opened by its grid index, so the first room gets 0.
		assertEquals(0, room.getIntent().getIntExtra("roomid", -1));
		assertTrue(App.text(room.getWindow().getDecorView()).contains("Kitchen"));

		// J14
		editRoom(main.getString(R.string.bc290));
		shows(main.getString(R.string.bc43));
		((EditText) App.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, 0)).setText("Den");
		click(main.getString(R.string.bc43));
		assertEquals("Den", db("select RoomName from room_info"));
		assertEquals("Den\n", App.text(grid()));

		// J15: gallery, then crop
		editRoom(main.getString(R.string.bc186));
		App.idleFor(100);
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The crop is asked for on the Uri the gallery returned, and its 150-pixel result is
		// stored as BmpBase64 and set on the in-memory room.
		cropped(shadowOf(main).getNextStartedActivityForResult(), picked, 150);
		String gallery = db("select BmpBase64 from room_info");
		assertNotEquals("null", gallery);
		assertTrue(GlobalData.roomInfoVec.get(0).roomBmp != null);
		// camera, then crop of the file it wrote
		org.robolectric.Robolectric.setupContentProvider(MediaStoreApp.class, MediaStore.AUTHORITY);
		editRoom(main.getString(R.string.bc187));
		App.idleFor(100);
		IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(out.getPath());
		// Creates the empty file the camera would have written at EXTRA_OUTPUT before the camera
		// reports OK.
		new FileOutputStream(photo).close();
		shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// Crops from the camera's own output Uri. The size of 149 makes the stored picture differ
		// from the gallery's, and the photo file is deleted once the crop is done.
		cropped(shadowOf(main).getNextStartedActivityForResult(), out, 149);
		assertFalse(photo.exists());
		assertNotEquals(gallery, db("select BmpBase64 from room_info"));

		// J16: cancel keeps the room, OK deletes it
		editRoomDelete(main.getString(R.string.bc44));
		// Cancelling with bc44 keeps the single room row; OK with bc43 removes it and empties the
		// grid.
		assertEquals("1", db("select count(*) from room_info"));
		editRoomDelete(main.getString(R.string.bc43));
		assertEquals("0", db("select count(*) from room_info"));
		assertEquals(0, grid().getChildCount());
	}

	/** Android's media store, as far as the camera intent needs it: a file to scan is a known Uri. */
	public static class MediaStoreApp extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, android.content.ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Long-presses the first tile, picks bc291, checks that confirmation bc292 is shown, and then
	 * presses the given button.
	 */
	private void editRoomDelete(String button) throws Exception {
		grid().getChildAt(0).findViewById(R.id.imageView).performLongClick();
		click(main.getString(R.string.bc291));
		shows(main.getString(R.string.bc292));
		click(button);
	}
}
