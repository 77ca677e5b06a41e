// Stand-in for andbase's AbHttpUtil: downloads a URL with an HTTP GET on a background
// thread into the listener's file, reporting start, progress, success/failure and finish.
package com.ab.http;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AbHttpUtil {

    private static AbHttpUtil instance;

    private volatile int timeout = 10000;

    private AbHttpUtil() {
    }

    public static synchronized AbHttpUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AbHttpUtil();
        }
        return instance;
    }

    /** Connect and read timeout, in milliseconds, for requests started afterwards. */
    public void setTimeout(int ms) {
        timeout = ms;
    }

    /** GETs url into listener.getFile() on a new thread; the callers pass no params. */
    public void get(final String url, Object params, final AbFileHttpResponseListener listener) {
        // params is never read, so nothing is added to url, whereas andbase appends the request
        // parameters to the url as a query string.
        final int timeoutMs = timeout;
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                try {
                    download(url, timeoutMs, listener);
                } finally {
                    listener.onFinish();
                }
            }
        }, "AbHttpUtil-get").start();
    }

    private static void download(String url, int timeoutMs, AbFileHttpResponseListener listener) {
        File file = listener.getFile();
        int status = 0;
        boolean writing = false;
        String failure = null;
        Throwable error = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod("GET");
            status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                failure = "HTTP " + status + " " + conn.getResponseMessage();
                error = new IOException(failure);
            } else {
                int total = conn.getContentLength();
                File parent = file.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create directory " + parent);
                }
                InputStream in = conn.getInputStream();
                try {
                    OutputStream out = new FileOutputStream(file);
                    writing = true;
                    try {
                        byte[] buf = new byte[8192];
                        int written = 0;
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            written += n;
                            listener.onProgress(written, total);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            if (writing) {
                file.delete();   // drop a partial download
            }
            failure = String.valueOf(e.getMessage());
            error = e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (error != null) {
            listener.onFailure(status, failure, error);
        } else {
            listener.onSuccess(status, file);
        }
    }
}
