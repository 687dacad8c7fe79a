/*
 * Builds Retrofit `Service` proxies on top of one `OkHttpClient` that all instances share. The
 * shared client is created lazily, under a class lock, by the first `build()`. Each `builder()`
 * call returns a fresh manager; `setDownloadListener` must come before `build()` for the listener
 * to apply. The shared client adds the stored token and a JSON content type to every request,
 * reads only from cache when offline, and rewrites response cache headers so replies can be kept
 * in a 100 MB disk cache.
 */
package com.torbelor.njmotecpark.http.manager;

import com.torbelor.njmotecpark.app.App;
import com.torbelor.njmotecpark.callback.DownloadCallback;
import com.torbelor.njmotecpark.http.Interceptor.DownloadInterceptor;
import com.torbelor.njmotecpark.http.Interceptor.HttpLoggingInterceptor;
import com.torbelor.njmotecpark.http.converter.CustomConverterFactory;
import com.torbelor.njmotecpark.http.service.Service;
import com.torbelor.njmotecpark.utils.Logger;
import com.torbelor.njmotecpark.utils.NetUtil;
import com.torbelor.njmotecpark.utils.SpUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitManager {
    public static final Logger logger = Logger.getLogger();
    /**
     * 60*60*24*2 = 172800 seconds, i.e. two days; used as the max-stale value both here and in the
     * offline response header.
     */
    public static final long CACHE_STALE_ESC = 60 * 60 * 24 * 2L;
    /**
     * 缓存机制为无网络读取缓存，有网络走网络获取数据
     */
    public static final String CACHE_CONTROL_CACHE = "only-if-cached,max-stale=" + CACHE_STALE_ESC;
    /**
     * 缓存机制为无缓存
     */
    public static final String CACHE_CONTROL_NETWORK = "max-age=0";
    /**
     * 定义OkHttpClient为成员变量，单例模式
     */
    private static OkHttpClient okHttpClient;
    /**
     * Last proxy made by `build()`; stays null until `build()` runs.
     */
    private Service service;
    /**
     * When non-null, `build()` gives this instance a derived client carrying a
     * `DownloadInterceptor`.
     */
    private DownloadCallback downloadListener;

    /**
     * 获取RetrofitManager实例
     *
     * @return RetrofitManager
     */
    public static RetrofitManager builder() {
        // No instance is cached; only the static client is shared between managers.
        return new RetrofitManager();
    }

    /**
     * Returns null if `build()` has not been called on this instance.
     */
    public Service getService() {
        return service;
    }

    /**
     * 配置okHttpClient
     */
    private void initOkHttpClient() {
        // The outer check skips locking once the client exists. The inner check stops a thread
        // that waited on the lock from building a second client.
        if (okHttpClient == null) {
            synchronized (RetrofitManager.class) {
                if (okHttpClient == null) {
                    logger.e("初始化mOkHttpClient");
                    File sdcache = new File(App.getInstance().getCacheDir(), "HttpCache");

                    // 100 * 1024 * 1024 = 104857600 bytes.
                    int cacheSize = 100 * 1024 * 1024;
                    Cache cache = new Cache(sdcache, cacheSize);

                    Interceptor interceptor = new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // `header()` replaces any existing value. The token is read on every
                            // request, so a new token takes effect without rebuilding the client.
                            Request request = chain.request();
                            request = request.newBuilder()
                                    .header("x-token", SpUtil.getString("token"))
                                    .header("Content-Type", "application/json")
                                    .build();
                            //无网络时只从缓存中读取
                            if (!NetUtil.isConnected(App.getInstance())) {
                                // With `FORCE_CACHE` OkHttp answers only from the cache; if
                                // nothing is cached it returns a 504 response instead of going to
                                // the network.
                                request = request.newBuilder()
                                        .cacheControl(CacheControl.FORCE_CACHE).build();
                                logger.e("no network");
                            }
                            // Connectivity is checked again after the call, so the branch below
                            // can differ from the one above if the network changed meanwhile.
                            Response originalResponse = chain.proceed(request);
                            //有网络的时候读接口上的@Headers里的设置
                            if (NetUtil.isConnected(App.getInstance())) {
                                // Copies the request's cache policy onto the response so the cache
                                // stores it under that policy; e.g. a request sent with
                                // `CACHE_CONTROL_NETWORK` yields a stored response marked
                                // `max-age=0`.
                                String cacheControl = request.cacheControl().toString();
                                return originalResponse.newBuilder()
                                        //当响应header中含有pragma:no-cache属性时，是不会进行缓存的，所以这边移除这个属性
                                        .header("Cache-Control", cacheControl)
                                        .removeHeader("Pragma")
                                        .build();
                            } else {
                                // Offline replies are marked cacheable and usable up to two days
                                // stale.
                                return originalResponse.newBuilder()
                                        .header("Cache-Control", "public, only-if-cached, max-stale=" + CACHE_STALE_ESC)
                                        .removeHeader("Pragma")
                                        .build();
                            }
                        }
                    };
                    //日志拦截器
                    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                    //log打印级别，决定了log显示的详细程度
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                    // Added as both kinds: the cache is forced before it is read, and the response
                    // is marked before it is stored.
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                            .addInterceptor(interceptor)
                            .addNetworkInterceptor(interceptor)
                            .addInterceptor(loggingInterceptor);
                    // Connecting is limited to 3 seconds, while reads and writes may take 30
                    // seconds each.
                    clientBuilder
                            .connectTimeout(3000, TimeUnit.MILLISECONDS)
                            .writeTimeout(30L, TimeUnit.SECONDS)
                            .readTimeout(30L, TimeUnit.SECONDS)
                            .cache(cache);

                    okHttpClient = clientBuilder.build();
                }
            }
        }

    }

    /**
     * Returns `this` for chaining; it only affects a later `build()` on the same instance.
     */
    public RetrofitManager setDownloadListener(DownloadCallback downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    public Service build() {
        // Must run first: the line below reads the static client.
        initOkHttpClient();
        // `newBuilder()` keeps the shared client's interceptors, cache and connection pool and
        // appends the download interceptor, leaving the shared client itself unchanged.
        service = new Retrofit.Builder()
                .baseUrl(getHost())
                // The shared client, with this builder's download listener when it has one.
                .client(downloadListener == null ? okHttpClient : okHttpClient.newBuilder()
                        .addInterceptor(new DownloadInterceptor(downloadListener)).build())
                .addConverterFactory(CustomConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(Service.class);
        return service;
    }


    /**
     * Retrofit requires a base URL ending in '/', which this one has.
     */
    private String getHost() {
        return "http://park.example/Mobile/";
    }
}
