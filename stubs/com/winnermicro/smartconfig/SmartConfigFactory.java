// Stand-in for WinnerMicro OneShot's SmartConfigFactory: creates the sender for a ConfigType.
package com.winnermicro.smartconfig;

import android.content.Context;

public class SmartConfigFactory {

    /** The context gives the phone's current SSID (its WifiManager). */
    public ISmartConfig createSmartConfig(ConfigType type, Context context) {
        if (type != ConfigType.UDP) {
            throw new IllegalArgumentException("unsupported config type: " + type);
        }
        return new UdpSmartConfig(context);
    }
}
