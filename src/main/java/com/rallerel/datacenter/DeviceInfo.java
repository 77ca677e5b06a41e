/*
 * Plain public-field record for one device: identity strings, image data, state flags, its own
 * DeviceData and a Vector of DefiniteTimeData entries, all created with the object.
 */
package com.rallerel.datacenter;

import android.graphics.Bitmap;

import java.util.Vector;

public class DeviceInfo {
	
	public int marjorKey = 0;
	public String devName = null;
	public String devType = null;
	public String devNum = null;
	public String devModel = null;
	public String BmpBase64 = null;
	public String backStr = null;
	public int[] modelArr = {1,0,1,0,0};
	public String JsonString = null;
	public int devOpenOrCloseState = 0;
	public String devNewestVersion = null;
	public boolean isShowDevUpload = false;
	public boolean isCanUse = true;
	public DeviceData deviceData = new DeviceData();
	public Bitmap deviceBmp = null;
	public boolean isLanSend = false;
	public boolean isCanUploadDev = false;
	public String uploadData = null;
	public Vector<DefiniteTimeData> defTimeDataVec = new Vector<DefiniteTimeData>();
	/**
	 * Starts at -1, matching the default in DevModelListInfo.
	 */
	public int definiteTimeType = -1;
}
