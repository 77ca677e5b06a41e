// Stand-in for Espressif ESPTouch's EsptouchTask (old String-based API). Instead of encoding the
// credentials in packet lengths it sends them as one JSON datagram
// {"ssid":…,"bssid":…,"password":…} to ConfigData.SERVER_HOST:18266, resends it every second and
// waits up to 20 s for a device's reply datagram {"bssid":"<device MAC>"}; the reply's source
// address is the device's address.
package com.espressif.iot.esptouch;

import android.content.Context;

import com.rallerel.tools.ConfigData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class EsptouchTask implements IEsptouchTask {

    private static final int PORT = 18266;
    private static final long TIMEOUT_MS = 20000;
    private static final long RESEND_MS = 1000;

    private final String apSsid;
    private final String apBssid;
    private final String apPassword;

    private final Object lock = new Object();
    /** Socket of the running executeForResult(); guarded by lock. */
    private DatagramSocket socket;
    /** Set by interrupt(); guarded by lock. */
    private boolean interrupted;

    /**
     * isSsidHidden and context are ignored, whereas in ESPTouch the hidden flag decides whether
     * the SSID itself is part of the data sent to the device.
     */
    public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden,
            Context context) {
        this.apSsid = apSsid;
        this.apBssid = apBssid;
        this.apPassword = apPassword;
    }

    @Override
    public IEsptouchResult executeForResult() {
        // This stub runs on any thread and any number of times, whereas ESPTouch throws when
        // executeForResult() is called on the main thread or a second time on one task.
        DatagramSocket s;
        synchronized (lock) {
            if (interrupted) {
                return Result.CANCELLED;
            }
            try {
                s = new DatagramSocket();
            } catch (SocketException e) {
                return Result.FAILED;
            }
            socket = s;
        }
        try {
            byte[] request = buildRequest().getBytes("UTF-8");
            DatagramPacket out = new DatagramPacket(request, request.length,
                    InetAddress.getByName(ConfigData.SERVER_HOST), PORT);
            byte[] buffer = new byte[1024];
            long start = System.nanoTime();
            long nextSend = 0;
            while (!isInterrupted()) {
                long now = (System.nanoTime() - start) / 1000000L;
                if (now >= TIMEOUT_MS) {
                    return Result.FAILED;
                }
                if (now >= nextSend) {
                    s.send(out);
                    nextSend = now + RESEND_MS;
                }
                s.setSoTimeout((int) Math.max(1, Math.min(nextSend, TIMEOUT_MS) - now));
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                try {
                    s.receive(in);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                String bssid = parseBssid(new String(in.getData(), in.getOffset(), in.getLength(), "UTF-8"));
                if (bssid != null && !isInterrupted()) {
                    return new Result(false, true, bssid, in.getAddress());
                }
            }
            return Result.CANCELLED;
        } catch (IOException e) {
            // interrupt() closes the socket, which ends a blocked send/receive here
            return isInterrupted() ? Result.CANCELLED : Result.FAILED;
        } finally {
            synchronized (lock) {
                socket = null;
            }
            s.close();
        }
    }

    @Override
    public void interrupt() {
        synchronized (lock) {
            interrupted = true;
            if (socket != null) {
                socket.close();
            }
        }
    }

    private boolean isInterrupted() {
        synchronized (lock) {
            return interrupted;
        }
    }

    private String buildRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("ssid", apSsid == null ? "" : apSsid);
            json.put("bssid", apBssid == null ? "" : apBssid);
            json.put("password", apPassword == null ? "" : apPassword);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /** The "bssid" string of a reply, or null when the datagram is not a device's answer. */
    private static String parseBssid(String text) {
        try {
            Object bssid = new JSONObject(text).opt("bssid");
            if (bssid instanceof String && ((String) bssid).length() > 0) {
                return (String) bssid;
            }
        } catch (JSONException e) {
            // not JSON: ignore and keep waiting
        }
        return null;
    }

    private static final class Result implements IEsptouchResult {

        static final Result CANCELLED = new Result(true, false, null, null);
        static final Result FAILED = new Result(false, false, null, null);

        private final boolean cancelled;
        private final boolean suc;
        private final String bssid;
        private final InetAddress address;

        Result(boolean cancelled, boolean suc, String bssid, InetAddress address) {
            this.cancelled = cancelled;
            this.suc = suc;
            this.bssid = bssid;
            this.address = address;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public InetAddress getInetAddress() {
            return address;
        }
    }
}
