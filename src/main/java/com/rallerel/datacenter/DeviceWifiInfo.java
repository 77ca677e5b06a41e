/*
 * Plain public-field record for a device reached over Wi-Fi, with address, name and image fields
 * and its own DeviceData created with the object.
 */
package com.rallerel.datacenter;

import android.graphics.Bitmap;

public class DeviceWifiInfo {
	public int marjorKey = 0;
	public String WifiIP = null;
	public String MacName = null;
	public String SSID = null;
	public String DeviceName = null;
	public String BmpBase64 = null;
	public DeviceData deviceData = new DeviceData();
	public Bitmap deviceBmp = null;
	public boolean isLanSend = false;
	public String THERMOSTAT_XH = null;
	public boolean isCanUploadDev = false;
}
