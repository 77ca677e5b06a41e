/*
 * Tests the write and reload round trip of MyDataBase against a temporary folder. catalogue()
 * points Tools.MyBasePath at that folder and fills GlobalData.devsTypeInfoVec and DevCanUseList,
 * which decide which stored devices come back. Each test adds rows, reloads them into the
 * GlobalData lists, and asserts on those lists. All of these lists are static, so tearDown clears
 * them along with the user's database.
 */
package com.rallerel.longer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.rallerel.callback.SoftCallback;
import com.rallerel.datacenter.DevCanUseList;
import com.rallerel.datacenter.DevModelListInfo;
import com.rallerel.datacenter.DevsTypeInfo;
import com.rallerel.datacenter.GlobalData;
import com.rallerel.tools.Tools;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyDataBaseTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Main-looper handler passed to the add calls.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@After
	public void tearDown() {
		MyDataBase.getInstance("user").clear();
		GlobalData.devInfoVec.clear();
		GlobalData.roomInfoVec.clear();
		GlobalData.devsTypeInfoVec.clear();
		GlobalData.ddInfoVec.clear();
		DevCanUseList.devCanUseListVec.clear();
	}

	@Test
	public void storedDevicesAndRoomsReloadOnlyForCatalogueModels() {
		MyDataBase db = catalogue();
		db.addMyDeviceInfo2DB(new SoftCallback(), "Hall", "heatctrl", "T1", "8820L", null, "1,1,0,0,1", handler, 0);
		// Model 9999X is not in the catalogue, so this row is stored but not reloaded.
		db.addMyDeviceInfo2DB(new SoftCallback(), "Old", "heatctrl", "T2", "9999X", null, "1,0,1,0,0", handler, 0);
		db.addMyRoomInfo2DB(new SoftCallback(), "Bedroom", "T1,T2", null, null, null, handler);

		db.getMyDeviceiInfo4DB();
		db.getMyRoomInfo4DB();

		assertEquals(1, GlobalData.devInfoVec.size());
		assertEquals("Hall", GlobalData.devInfoVec.get(0).devName);
		// devNewestVersion is the entry that follows T1 in DevCanUseList. modelArr[1] is the
		// second flag of BackData "1,1,0,0,1".
		assertEquals("7", GlobalData.devInfoVec.get(0).devNewestVersion);
		assertTrue(GlobalData.devInfoVec.get(0).isCanUse);
		assertEquals(1, GlobalData.devInfoVec.get(0).modelArr[1]);
		assertEquals(1, GlobalData.roomInfoVec.size());
		assertEquals("Bedroom", GlobalData.roomInfoVec.get(0).roomName);
		// T2 did not reload, so the room keeps only T1 of its stored "T1,T2".
		assertEquals("[T1]", GlobalData.roomInfoVec.get(0).roomDevNumVec.toString());
	}

	@Test
	public void deletingADeviceWithNoPowerRowKeepsTheOthersAndLeavesItsRooms() {
		MyDataBase db = catalogue();
		db.addMyDeviceInfo2DB(new SoftCallback(), "Hall", "heatctrl", "T1", "8820L", null, "1,1,0,0,1", handler, 0);
		db.addMyDeviceInfo2DB(new SoftCallback(), "Desk", "heatctrl", "T3", "8820L", null, "1,1,0,0,1", handler, 0);
		db.addMyRoomInfo2DB(new SoftCallback(), "Bedroom", "T1,T3", null, null, null, handler);
		// Only T1 gets a power row; Desk (T3) has none.
		db.addMyDeviceDLTJInfo2DB("Hall", "T1", "3000", "0.5", "0.5", null, 0);
		db.getMyDeviceiInfo4DB();
		db.getMyRoomInfo4DB();
		db.getMyDeviceDLTJInfo2DB();

		// Deletes list index 1, Desk (T3), by its key. T1's power row stays, and T3 is dropped
		// from the room's device list.
		db.deleteMyDeviceInfo2DB(GlobalData.devInfoVec.get(1).marjorKey, 1);
		assertEquals("T1", GlobalData.ddInfoVec.get(0).DevNum);
		assertEquals("[T1]", GlobalData.roomInfoVec.get(0).roomDevNumVec.toString());
	}

	/** The models the database keeps (heatctrl 8820L, T1 and T3 usable) and the database. */
	private MyDataBase catalogue() {
		// Used as a prefix joined straight to the file name, hence the trailing slash.
		Tools.MyBasePath = folder.getRoot().getPath() + "/";
		DevsTypeInfo heat = new DevsTypeInfo();
		heat.typeStr = "heatctrl";
		DevModelListInfo model = new DevModelListInfo();
		model.chipShowModel = "8820L";
		model.definiteTimeType = 0;
		heat.devModListVec.add(model);
		GlobalData.devsTypeInfoVec.add(heat);
		DevCanUseList.devCanUseListVec.add("T1");
		DevCanUseList.devCanUseListVec.add("7");
		DevCanUseList.devCanUseListVec.add("T3");
		DevCanUseList.devCanUseListVec.add("7");
		return MyDataBase.getInstance("user");
	}
}
