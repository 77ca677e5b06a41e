// Part of the stand-in for WinnerMicro OneShot: the ConfigType.UDP sender. Each startConfig()
// round sends one JSON datagram {"ssid":<phone's current SSID>,"password":…} to
// ConfigData.SERVER_HOST:18266 and waits about 500 ms. One socket serves the rounds of a run;
// stopConfig() closes it and makes the running round return false. A later startConfig() call
// begins a new run (the screen reuses one instance for every attempt).
package com.winnermicro.smartconfig;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.rallerel.tools.ConfigData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

class UdpSmartConfig implements ISmartConfig {

    private static final int PORT = 18266;
    private static final long ROUND_MS = 500;
    /** Error id of a failed send; LeXinWifiSetActivity shows its "smart config failed" toast for 103. */
    static final int ERROR_SEND_FAILED = 103;

    private final Context context;

    private final Object lock = new Object();
    /** Socket of the current run, opened by the first round; guarded by lock. */
    private DatagramSocket socket;
    /** Bumped by every stopConfig(); a round that sees it change was stopped. Guarded by lock. */
    private int stops;

    UdpSmartConfig(Context context) {
        this.context = context;
    }

    @Override
    public boolean startConfig(String password) throws OneShotException {
        int stopsAtStart;
        DatagramSocket s;
        synchronized (lock) {
            stopsAtStart = stops;
            if (socket == null) {
                try {
                    socket = new DatagramSocket();
                } catch (IOException e) {
                    throw new OneShotException(ERROR_SEND_FAILED, "OneShot socket failed: " + e, e);
                }
            }
            s = socket;
        }
        try {
            byte[] data = buildRequest(currentSsid(), password).getBytes("UTF-8");
            s.send(new DatagramPacket(data, data.length, InetAddress.getByName(ConfigData.SERVER_HOST), PORT));
        } catch (IOException e) {
            synchronized (lock) {
                if (stops != stopsAtStart) {
                    return false; // stopConfig() closed the socket under this send
                }
            }
            throw new OneShotException(ERROR_SEND_FAILED, "OneShot send failed: " + e, e);
        }
        synchronized (lock) {
            long end = System.nanoTime() + ROUND_MS * 1000000L;
            try {
                while (stops == stopsAtStart) {
                    long left = (end - System.nanoTime()) / 1000000L;
                    if (left <= 0) {
                        break;
                    }
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            return stops == stopsAtStart;
        }
    }

    @Override
    public void stopConfig() {
        synchronized (lock) {
            stops++;
            if (socket != null) {
                socket.close();
                socket = null;
            }
            lock.notifyAll();
        }
    }

    /** The SSID the phone is connected to, without the quotes WifiInfo.getSSID() adds. */
    private String currentSsid() {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private static String buildRequest(String ssid, String password) {
        JSONObject json = new JSONObject();
        try {
            json.put("ssid", ssid);
            json.put("password", password == null ? "" : password);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
