// Stand-in for WinnerMicro OneShot's ConfigType: how the Wi-Fi credentials are sent to the device.
package com.winnermicro.smartconfig;

public enum ConfigType {
    /** Credentials sent in UDP datagrams. */
    UDP
}
