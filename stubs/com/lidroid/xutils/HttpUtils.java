/* Working replacement for xUtils' HttpUtils (not served): makes the real HTTP call with OkHttp (JVM proxy
   settings apply) and answers on the main thread with the body string, or onFailure on an IO error or a
   non-2xx answer. Nothing is cached, so the cache expiry settings have no effect. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private int soTimeout = 15 * 1000;

    public HttpUtils configSoTimeout(int timeout) {
        this.soTimeout = timeout;
        return this;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        return this;
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, new RequestParams(), callBack);
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (String[] query : params.getQueryParams()) {
            urlBuilder.addQueryParameter(query[0], query[1]);
        }
        Request.Builder request = new Request.Builder().url(urlBuilder.build())
                .method(method.name(), method == HttpRequest.HttpMethod.POST ? RequestBody.create(null, new byte[0]) : null);
        for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        // Only the read timeout takes soTimeout; connecting keeps OkHttp's default of 10 seconds.
        OkHttpClient client = CLIENT.newBuilder().readTimeout(soTimeout, TimeUnit.MILLISECONDS).build();
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        fail(response.code() + " " + response.message());
                        return;
                    }
                    final ResponseInfo<T> info = new ResponseInfo<>();
                    info.result = (T) response.body().string();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (IOException e) {
                    fail(String.valueOf(e.getMessage()));
                } finally {
                    response.close();
                }
            }

            private void fail(final String msg) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(new HttpException(msg), msg);
                    }
                });
            }
        });
    }
}
