// Stand-in for Espressif ESPTouch's IEsptouchResult: the outcome of one provisioning run.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {

    /** True when the run was stopped by IEsptouchTask.interrupt(). */
    boolean isCancelled();

    /** True when a device answered. */
    boolean isSuc();

    /** The answering device's MAC address (null unless isSuc()). */
    String getBssid();

    /** The answering device's address (null unless isSuc()). */
    InetAddress getInetAddress();
}
