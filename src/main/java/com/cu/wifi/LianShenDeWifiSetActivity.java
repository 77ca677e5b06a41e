package com.cu.wifi;

/**
 * Wi-Fi setup for WinnerMicro (联盛德) chips, started by AddDeviceSonGridViewActivity when the
 * model's OneShotConfigType is not 0. Same screen (activity_wifi_config), extras ("position",
 * "devtype", "devmodel") and result as LeXinWifiSetActivity, but without the ESPTouch step: the
 * configure button goes straight to what LeXin does after ESPTouch succeeds, i.e. the UDP
 * listener on port 65534, the OneShot loop and the 60 s timeout.
 */
public class LianShenDeWifiSetActivity extends LeXinWifiSetActivity {

	/** Non-empty marker for the handler, which only checks that the step before it gave a value. */
	private static final String NO_ESPTOUCH = "oneshot";

	@Override
	protected void startDeviceConfig() {
		setMsg(ONE_SHOT_CONFIG_START_GET_LEXIN_DATA, NO_ESPTOUCH);
	}
}
