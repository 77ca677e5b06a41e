/*
 * Static app-wide state: mode flags, a service Intent, SharedPreferences, a database path and the
 * device and room Vectors. The references other than the Vectors start null until some caller
 * assigns them.
 */
package com.rallerel.datacenter;

import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Vector;

public class GlobalData {
	
	public static boolean isLan = false;
	public static Intent mServiceIntent = null;
	public static boolean isRead = true;
	public static SharedPreferences mySharedPre = null;
	public static String dataBaseFilePath = null;
	public static Vector<DeviceDLTJInfo> ddInfoVec = new Vector<DeviceDLTJInfo>();
	public static Vector<RoomInfo> roomInfoVec = new Vector<RoomInfo>();
	public static Vector<DeviceInfo> devInfoVec = new Vector<DeviceInfo>();
	public static Vector<DevsTypeInfo> devsTypeInfoVec = new Vector<DevsTypeInfo>();
}
