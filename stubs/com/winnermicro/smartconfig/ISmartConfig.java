// Stand-in for WinnerMicro OneShot's ISmartConfig: sends the phone's Wi-Fi credentials to a
// device in rounds; the caller repeats startConfig() until it returns false.
package com.winnermicro.smartconfig;

public interface ISmartConfig {

    /**
     * Sends one round of the credentials (the SSID is the phone's current Wi-Fi) and waits about
     * 500 ms. Returns true to be called again, false when stopConfig() was called meanwhile.
     */
    boolean startConfig(String password) throws OneShotException;

    /** Ends the running round (startConfig returns false) and releases the socket. */
    void stopConfig();
}
