/*
 * Download listener: start, progress, saved file path on finish, or failure message.
 */
package com.torbelor.njmotecpark.callback;

public interface DownloadCallback {

    public void onProgress(int progress);

    public void onStartDownload();

    public void onFinishDownload(String path);

    public void onFail(String msg);
}
