// Stand-in for andbase's AbFileHttpResponseListener: the callback set of a file download
// made with AbHttpUtil.get; the download is written to the File given to the constructor.
// All callbacks are invoked on AbHttpUtil's background thread.
package com.ab.http;

import java.io.File;

public class AbFileHttpResponseListener {

    private final File file;

    public AbFileHttpResponseListener(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void onStart() {
    }

    /** bytesWritten so far; totalSize is the Content-Length, or -1 when unknown. */
    public void onProgress(int bytesWritten, int totalSize) {
    }

    public void onSuccess(int statusCode, File file) {
    }

    public void onFailure(int statusCode, String content, Throwable error) {
    }

    public void onFinish() {
    }
}
