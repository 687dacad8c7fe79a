/*
 * Only the response body is wrapped; the status and headers pass through unchanged. Progress is
 * counted as the caller reads the body, not as bytes arrive, so nothing is reported until the body
 * is consumed. The reads run on whatever thread consumes the body, and each report is moved to the
 * main looper through a Handler.
 */
package com.torbelor.njmotecpark.http.Interceptor;

import android.os.Handler;
import android.os.Looper;

import com.torbelor.njmotecpark.callback.DownloadCallback;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps each response body so that reading it reports the percent read (0-100) to the callback,
 * on the main thread, each time the percent changes. Bodies of unknown length report nothing.
 */
public class DownloadInterceptor implements Interceptor {

    private final DownloadCallback downloadListener;

    public DownloadInterceptor(DownloadCallback downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Proceeds first, so the wrapper sits around the real body returned by the rest of the
        // chain.
        Response response = chain.proceed(chain.request());
        return response.newBuilder()
                .body(new ProgressResponseBody(response.body(), downloadListener))
                .build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final ResponseBody body;
        private final DownloadCallback listener;
        /**
         * Built on the first source() call and then reused, so the count of bytes read carries
         * across calls.
         */
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, DownloadCallback listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            // Forwards the real length, which is -1 when unknown; that value turns progress off in
            // read.
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    // Per-source counters: the bytes read so far and the last percent sent.
                    // lastPercent starts at -1, so the first read with a known length reports,
                    // even at 0.
                    private long totalRead = 0;
                    private int lastPercent = -1;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        long length = contentLength();
                        // read is -1 at the end of the stream; adding it would lower the total by
                        // one.
                        if (read != -1) {
                            totalRead += read;
                        }
                        if (length > 0) {
                            // Multiplies before dividing so that integer math does not round down
                            // to 0 early; for example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                            final int percent = (int) (totalRead * 100 / length);
                            // Posting only when the percent changes gives at most one report per
                            // percent value, however many reads there are.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // percent is final, so the Runnable captures this read's
                                        // value rather than a later one.
                                        listener.onProgress(percent);
                                    }
                                });
                            }
                        }
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
