package com.torbelor.njmotecpark.utils;

import com.torbelor.njmotecpark.http.manager.RetrofitManager;
import com.torbelor.njmotecpark.listener.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Downloads a file through the Retrofit service. The body is written on the io scheduler; progress
 * (from the listener's DownloadInterceptor), the finished path and failures reach the listener on
 * the main thread.
 */
public class DownloadUtil {

    public static void download(String url, final String path, final DownloadListener listener) {
        RetrofitManager.builder().setDownloadListener(listener).build().download(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, String>() {
                    @Override
                    public String call(ResponseBody body) {
                        try {
                            writeFile(body, path);
                        } catch (IOException e) {
                            throw new RuntimeException(e.getMessage(), e);
                        }
                        return path;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onFail(e.getMessage());
                    }

                    @Override
                    public void onNext(String filePath) {
                        listener.onFinishDownload(filePath);
                    }
                });
    }

    private static void writeFile(ResponseBody body, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } finally {
            out.close();
            body.close();
        }
    }
}
