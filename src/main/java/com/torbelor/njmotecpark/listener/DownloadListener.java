/*
 * Gives empty start, progress and failure download callbacks, so a subclass must implement only
 * onFinishDownload, which receives the apk path.
 */
package com.torbelor.njmotecpark.listener;

import com.torbelor.njmotecpark.callback.DownloadCallback;

public abstract class DownloadListener implements DownloadCallback {

	@Override
	public void onStartDownload() {

	}

	@Override
	public abstract void onFinishDownload(String apkPath);

	@Override
	public void onProgress(int percent) {

	}

	@Override
	public void onFail(String errorInfo) {

	}
}
