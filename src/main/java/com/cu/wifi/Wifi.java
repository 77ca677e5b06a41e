package com.cu.wifi;

/**
 * One access point of the router list in the Wi-Fi setup screen. It is the item of the
 * spinner's ArrayAdapter, so toString() returns the SSID: that is the label shown, the value
 * compared with the remembered SSID and the SSID handed to ESPTouch.
 */
public class Wifi {

	private final String bssid;
	private final String ssid;

	public Wifi(String bssid, String ssid) {
		this.bssid = bssid;
		this.ssid = ssid;
	}

	@Override
	public String toString() {
		return ssid == null ? "" : ssid;
	}
}
