package com.cu.wifi;

import android.app.Activity;

/**
 * Base class of the Wi-Fi setup screens (LeXinWifiSetActivity and its subclass
 * LianShenDeWifiSetActivity). They need nothing beyond a plain Activity.
 */
public class BaseActivity extends Activity {
}
