/*
 * Runs the app's main screen: a web view showing an HTML front end, with a splash image and an
 * optional countdown advert laid over it. Startup goes through a one-time consent dialog into
 * loadInit, which checks versions, registers Rxbus subscriptions, requests storage permission and
 * prepares a one-shot AMap location client. Most later behaviour comes from Rxbus events handled
 * on the main thread, which switch the loaded page, show or hide the loading dialog and splash,
 * store the apk name and modal state, and set the launcher badge. Location results go from the
 * AMap listener through the handler and out on Rxbus as JSON. Back presses are routed between the
 * popup, the web modal, page history and a double-press exit.
 */
package com.torbelor.njmotecpark.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.tu.loadingdialog.LoadingDailog;
import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.torbelor.njmotecpark.R;
import com.torbelor.njmotecpark.annotation.ActivityInject;
import com.torbelor.njmotecpark.app.App;
import com.torbelor.njmotecpark.app.AppManager;
import com.torbelor.njmotecpark.base.BaseWebViewActivity;
import com.torbelor.njmotecpark.callback.ICheckDeviceIDCallback;
import com.torbelor.njmotecpark.http.request.AdRequest;
import com.torbelor.njmotecpark.http.request.VersionRequest;
import com.torbelor.njmotecpark.model.AdvertiseModel;
import com.torbelor.njmotecpark.model.LocationModel;
import com.torbelor.njmotecpark.utils.CheckUpdateUtil;
import com.torbelor.njmotecpark.utils.CommonUtil;
import com.torbelor.njmotecpark.utils.GsonUtil;
import com.torbelor.njmotecpark.utils.Rxbus;
import com.torbelor.njmotecpark.utils.SoftKeyBoardListener;
import com.torbelor.njmotecpark.utils.SpUtil;
import com.torbelor.njmotecpark.utils.ToastUtil;
import com.torbelor.njmotecpark.view.jsbridge.CallBackFunction;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * contentViewId names the layout whose ids findViewById looks up; webView, subscriptions and
 * photoPopupWindow used below come from BaseWebViewActivity.
 */
@ActivityInject(contentViewId = R.layout.activity_main)
public class MainActivity extends BaseWebViewActivity {

    /**
     * Front end bundled in the APK assets; loaded when storage permission is denied and on the
     * 4739 event.
     */
    private final static String homeUrl = "file:///android_asset/dist/index.html";
    private final String preUrl = "file://";
    /**
     * Time of the first back press in exit(); 0 means no exit press is pending.
     */
    private long preExit = 0;
    private CheckUpdateUtil checkUpdateUtil;
    private VersionRequest versionRequest;

    //启动页图片
    private ImageView imageView;
    private ImageView adImageView;
    private TextView secondTextView;
    private TextView jumpTextView;

    /**
     * Last address from the location listener; the device id callbacks check it again before
     * building the model.
     */
    private String address;
    /**
     * Set only by the 4643 event; while true, back closes the web modal instead of navigating.
     */
    private boolean isShowModal;
    /**
     * Filled by the 4632 event and passed to the installer in onActivityResult.
     */
    private String apkFileName;
    private LoadingDailog loadingDailog;

    /**
     * These ids only need to differ from one another; the handler switches on them.
     */
    private final static int REQUEST_HIDE_IMAGE_MESSAGE = 16705; //隐藏启动页消息标识
    public final static int MESSAGE_SECOND = 5440; //广告倒计时消息标识
    public final static int MESSAGE_IMAGE_VISIBLE = 5441;
    private static final int MESSAGE_LOCATION_TO_HTML = 20817; //高德地图定位

    //高德地图定位服务
    public AMapLocationClient aLocationClient = null;
    public AMapLocationListener locationListener = new MyAMapLocationListener();
    private GpsStatusReceiver gpsStatusReceiver;
    private LocationModel locationModel;
    /**
     * Advert countdown. The first tick turns 4 into 3 and shows "3s"; the tick that finds 0 hides
     * the overlay, so it closes about five seconds after the ad image is ready.
     */
    private int seconds = 4;
    private boolean isLoad = false;
    private boolean isLoadAd = false;
    private AdvertiseModel advertiseModel;

    @Override
    public void findViewById() {
        super.findViewById();
        imageView = (ImageView) findViewById(R.id.main_imageview);
        adImageView = (ImageView) findViewById(R.id.main_iv);
        secondTextView = (TextView) findViewById(R.id.main_second_textview);
        jumpTextView = (TextView) findViewById(R.id.main_jump_textview);
        jumpTextView.setClickable(true);
        jumpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.main_layout).setVisibility(View.GONE);
            }
        });
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // advertiseModel stays null until a 4740 event delivers one, so taps before that
                // do nothing.
                if (advertiseModel != null) {
                    if (advertiseModel.IsLink) {
                        if (TextUtils.isEmpty(advertiseModel.LinkAddress)) {
                            return;
                        }
                        if (!advertiseModel.LinkAddress.startsWith("http://") && !advertiseModel.LinkAddress.startsWith("https://")) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(advertiseModel.LinkAddress));
                        startActivity(intent);
                        findViewById(R.id.main_layout).setVisibility(View.GONE);
                    } else {
                        // Non-link adverts are routed inside the web app by handing routeGoto the
                        // whole model as JSON; the reply is ignored.
                        webView.callHandler("routeGoto", GsonUtil.toJson(advertiseModel), new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {

                            }
                        });
                        findViewById(R.id.main_layout).setVisibility(View.GONE);
                    }

                }

            }
        });


        // One loading dialog is built here and reused by the 4736, 4633 and 4739 handlers and by
        // loadPage.
        LoadingDailog.Builder builder = new LoadingDailog.Builder(this);
        builder.setMessage("更新中...");
        loadingDailog = builder.create();
    }

    @Override
    public void initView() {
        super.initView();
        if (!SpUtil.getBoolean("show_tip")) {
            loadTip();
            versionRequest = new VersionRequest(this);
            versionRequest.getNewVersion();
        } else {
            loadInit();
        }
    }

    /**
     * Subscriptions are registered before the advert request is made, so the 4740 handler is in
     * place before the request starts.
     */
    private void loadInit() {
        //检查更新
        versionRequest = new VersionRequest(this);
        versionRequest.getNewVersion();
        checkUpdateUtil = new CheckUpdateUtil(this);
        checkUpdateUtil.checkUpdate();
        initObservable();
        if (SpUtil.getBoolean("show_ads")) {
            new AdRequest(this).getAd();
        }
        // This first request has empty callbacks; only the second request below decides between
        // firstLauncher and the bundled page.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(String permission) {
            }
        });
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission_group.STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                App.getInstance().firstLauncher();
            }

            @Override
            public void onDenied(String permission) {
                // Without storage access the runtime directory cannot be used, so the bundled
                // assets page is loaded instead.
                ToastUtil.showToast(MainActivity.this, "请开启存储读写权限");
                webView.loadUrl(homeUrl);
            }
        });
        // This only builds the client. Location starts later, from the 4628 and 4642 events or
        // from the GPS receiver.
        initALocation();
        // With the gesture lock on and a stored token, the page is told "1" through isGesture and
        // the gesture login screen is opened on top.
        if (SpUtil.getBoolean("is_gusture") && !TextUtils.isEmpty(SpUtil.getString("token"))) {
            webView.callHandler("isGesture", "1", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
            startActivity(GestureLoginActivity.class);
        }
        SoftKeyBoardListener.setListener(MainActivity.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
            }

            @Override
            public void keyBoardHide(int height) {
                //执行键盘收起时的操作
                webView.callHandler("closeTips", "", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        });
    }

    /**
     * Reached from the 4633 event. The load is posted to the web view's queue, so it runs on the
     * UI thread after work already queued there.
     */
    private void loadPage() {
        final String runtimeDir = CommonUtil.getFilePath(this);
        loadingDailog.dismiss();
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(preUrl + runtimeDir + "dist/index.html");
            }
        });
    }

    /**
     * A consent dialog that ignores touches outside it. Cancel exits the whole app through
     * AppManager. Confirm stores show_tip so later launches go straight to loadInit, then starts
     * loadInit itself.
     */
    private void loadTip() {
        final Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_tip, null);
        view.findViewById(R.id.tip_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().AppExit(MainActivity.this);
            }
        });
        view.findViewById(R.id.tip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtil.setBoolean("show_tip", true);
                loadInit();
                dialog.cancel();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 高德定位初始化
     */
    private void initALocation() {
        //初始化定位
        aLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位监听
        aLocationClient.setLocationListener(locationListener);
        //创建定位参数类
        AMapLocationClientOption option = new AMapLocationClientOption();
        //关闭定位缓存
        option.setLocationCacheEnable(false);
        //单次定位
        option.setOnceLocation(true);

        // Needed because the listener drops any result whose getAddress() is empty.
        option.setNeedAddress(true);

        //设置定位模式为高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        aLocationClient.setLocationOption(option);
        gpsStatusReceiver = new GpsStatusReceiver();
        // Turning GPS on fires this broadcast and retries location. It is unregistered in
        // onDestroy, guarded by the same client check.
        registerReceiver(gpsStatusReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * 初始化订阅
     */
    @SuppressLint("CheckResult")
    private void initObservable() {
        // Each subscription receives on io and observes on the main thread so its handler can
        // touch views. Here 4628 restarts location and reloads the current URL.
        subscriptions.add(Rxbus.getInstance().register(4628).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String status) {
                if (aLocationClient != null) {
                    aLocationClient.startLocation();
                }
                if (webView != null) {
                    webView.loadUrl(webView.getUrl());
                }

            }
        }));

        // Advert result. A null model hides the splash and checks the version again. Otherwise
        // Glide loads the image, and only when it is ready is the overlay shown, the splash hidden
        // and the countdown's first tick set one second ahead.
        subscriptions.add(Rxbus.getInstance().register(4740).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AdvertiseModel>() {
            @Override
            public void call(AdvertiseModel advertiseModel) {
                isLoadAd = true;
                if (advertiseModel != null) {
                    MainActivity.this.advertiseModel = advertiseModel;
                    Glide.with(MainActivity.this).load(advertiseModel.FilePath).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            adImageView.setImageDrawable(resource);
                            findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
                            handler.sendEmptyMessageDelayed(MESSAGE_SECOND, 1000);
                            imageView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    imageView.setVisibility(View.GONE);
                    versionRequest.getNewVersion();
                }
            }
        }));

        // 4630 only repeats the version check; the path it carries is not used.
        subscriptions.add(Rxbus.getInstance().register(4630).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String path) {
                versionRequest.getNewVersion();
            }
        }));

        // The given path is loaded as-is, through the web view's queue.
        subscriptions.add(Rxbus.getInstance().register(4631).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(final String path) {

                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(path);
                    }
                });
            }
        }));
        //订阅apk文件名
        subscriptions.add(Rxbus.getInstance().register(4632).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String path) {
                apkFileName = path;
            }
        }));
        //监听弹框是否显示
        subscriptions.add(Rxbus.getInstance().register(4643).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String status) {
                // Only the exact string "true" sets the flag; any other value, null included,
                // clears it.
                if ("true".equals(status)) {
                    isShowModal = true;
                } else {
                    isShowModal = false;
                }
            }
        }));
        // 4633 and 4739 both end the loading dialog. 4633 loads the page from the runtime
        // directory, 4739 loads the bundled page.
        subscriptions.add(Rxbus.getInstance().register(4633).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                loadingDailog.dismiss();
                loadPage();
            }
        }));

        subscriptions.add(Rxbus.getInstance().register(4739).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                loadingDailog.dismiss();
                webView.loadUrl(homeUrl);
            }
        }));
        // 4736 shows the dialog that those two events later dismiss.
        subscriptions.add(Rxbus.getInstance().register(4736).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                loadingDailog.show();
            }
        }));
        // Hides the splash 1.5 seconds after this event, through the handler.
        subscriptions.add(Rxbus.getInstance().register(4640).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                handler.sendEmptyMessageDelayed(REQUEST_HIDE_IMAGE_MESSAGE, 1500);
            }
        }));

        // Passes the gesture status to the page's isGusture handler unchanged.
        subscriptions.add(Rxbus.getInstance().register(4641).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String status) {
                webView.callHandler("isGusture", status, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        }));

        // An empty or null string counts as 0, which removes the badge. "3" sets a badge of 3. The
        // same count is stored under "num".
        subscriptions.add(Rxbus.getInstance().register(4659).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                int badgeCount = 0;
                if (!TextUtils.isEmpty(s)) {
                    badgeCount = Integer.parseInt(s);
                }
                if (badgeCount == 0) {
                    ShortcutBadger.removeCount(MainActivity.this);
                } else {
                    ShortcutBadger.applyCount(MainActivity.this, badgeCount);
                }
                SpUtil.setInt("num", badgeCount);
            }
        }));

        // On-demand location. With GPS off only a toast appears. Otherwise coarse location
        // permission is asked for, and a grant starts one location request.
        subscriptions.add(Rxbus.getInstance().register(4642).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String text) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // 判断GPS模块是否开启
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    ToastUtil.showToast(MainActivity.this, "请开启GPS定位服务");
                } else {
                    PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(MainActivity.this, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            if (aLocationClient != null) {
                                aLocationClient.startLocation();
                            }
                        }

                        @Override
                        public void onDenied(String permission) {
                            ToastUtil.showToast(MainActivity.this, "请开启应用定位权限");
                        }
                    });
                }
            }
        }));
    }

    /**
     * The client is set for a single fix, so each startLocation yields one callback here. A fix
     * with an address gets the device id. The granted and denied paths both build a LocationModel,
     * the denied one with an empty id, then message the handler, which posts it on Rxbus.
     */
    public class MyAMapLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation == null) {
                return;
            }
            // Any exception from building the model or asking for the id is printed and not
            // rethrown, so a bad fix only drops that result.
            try {
                address = aMapLocation.getAddress();
                if (!TextUtils.isEmpty(address)) {
                    CommonUtil.checkDeviceId(MainActivity.this, new ICheckDeviceIDCallback() {
                        @Override
                        public void granted(String deviceId) {
                            if (!TextUtils.isEmpty(address)) {
                                locationModel = new LocationModel(address, aMapLocation.getLongitude(), aMapLocation.getLatitude(), deviceId);
                                handler.sendEmptyMessage(MESSAGE_LOCATION_TO_HTML);
                            }
                        }

                        @Override
                        public void deny() {
                            if (!TextUtils.isEmpty(address)) {
                                locationModel = new LocationModel(address, aMapLocation.getLongitude(), aMapLocation.getLatitude(), "");
                                handler.sendEmptyMessage(MESSAGE_LOCATION_TO_HTML);
                            }
                        }

                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen loses the foreground.
        SoftKeyBoardListener.hideSoftKeyboard(this);
    }

    @Override
    protected void onResume() {
        // Every resume asks again for storage. A grant repeats the version check when
        // versionRequest exists, and a missing network only produces a toast.
        super.onResume();
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(MainActivity.this, new String[]{
                Manifest.permission_group.STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                if (versionRequest != null) {
                    versionRequest.getNewVersion();
                }
            }

            @Override
            public void onDenied(String permission) {
                ToastUtil.showToast(MainActivity.this, "请开启存储读写权限");
            }
        });
        if (!CommonUtil.isNetSystemUsable(this)) {
            Toast.makeText(this, "网络链接不通，请切换网络", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Created on the main thread, so messages run there. It ties delayed UI steps and the location
     * hand-off to the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_HIDE_IMAGE_MESSAGE:
                    imageView.setVisibility(View.GONE);
                    break;
                case MESSAGE_LOCATION_TO_HTML:
                    // The model is serialized when the message runs, so the newest locationModel
                    // is sent on 4727.
                    Rxbus.getInstance().post(4727, GsonUtil.toJson(locationModel));
                    break;
                case MESSAGE_SECOND:
                    // At zero the overlay is hidden and the version is checked again. Otherwise
                    // the count drops, is shown as for example "2s", and the next tick is set one
                    // second later.
                    if (seconds == 0) {
                        findViewById(R.id.main_layout).setVisibility(View.GONE);
                        versionRequest.getNewVersion();
                    } else {
                        seconds--;
                        secondTextView.setText(seconds + "s");
                        handler.sendEmptyMessageDelayed(MESSAGE_SECOND, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The receiver is registered in initALocation, the same place the client is created, so a
        // non-null client means there is a receiver to unregister.
        if (aLocationClient != null) {
            aLocationClient.onDestroy();
            unregisterReceiver(gpsStatusReceiver);
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //8.0未知应用安装来源权限
        if (resultCode == RESULT_OK && requestCode == 4629) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    CommonUtil.installApk(this, apkFileName);
                } else {
                    Toast.makeText(this, "未开启未知应用来源权限无法安装", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: close the photo popup, then close the web modal, then
        // exit from top-level routes, then go back in web history or exit.
        if (photoPopupWindow != null && photoPopupWindow.isShowing()) {
            photoPopupWindow.dismiss();
        } else if (isShowModal) {
            webView.callHandler("closeModal", "", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        } else if (webView.getUrl() != null && (webView.getUrl().endsWith("#/index") ||
                webView.getUrl().endsWith("#/service") ||
                webView.getUrl().endsWith("#/customermatch/appeal") ||
                webView.getUrl().endsWith("#/contact") ||
                webView.getUrl().endsWith("#/my") ||
                webView.getUrl().indexOf("#/login") > -1)
        ) {
            exit();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                exit();
            }
        }
    }

    public class GpsStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                //gpsEnabled为true表示gps开启了
                boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gpsEnabled && aLocationClient != null) {
                    aLocationClient.startLocation();
                }
            }
        }
    }

    /**
     * 监听返回--是否退出程序
     */
    private void exit() {
        if (preExit == 0) {
            preExit = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
        } else if (System.currentTimeMillis() - preExit < 3000) {
            AppManager.getInstance().AppExit(this);
            finish();
        } else {
            preExit = 0;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards results to PermissionsManager so the pending PermissionsResultAction callbacks
        // above are run.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

}
