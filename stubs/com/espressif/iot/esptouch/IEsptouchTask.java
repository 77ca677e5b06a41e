// Stand-in for Espressif ESPTouch's IEsptouchTask (old String-based API): one provisioning run
// that hands the router's SSID/BSSID/password to a device and waits for the device to answer.
package com.espressif.iot.esptouch;

public interface IEsptouchTask {

    /** Runs the provisioning and blocks until a device answers, the time is up or interrupt(). */
    IEsptouchResult executeForResult();

    /** Stops a running (or not yet started) executeForResult(), which then returns a cancelled result. */
    void interrupt();
}
