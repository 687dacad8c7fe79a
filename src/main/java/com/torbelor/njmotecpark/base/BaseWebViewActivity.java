/*
 * Ties the page's file requests to native pickers through one pending callback: onShowFileChooser
 * stores it, and answerFileChooser replies to it, either from a result in onActivityResult or from
 * the popup's clear call, then nulls it. Pay and scan outcomes are not handed to the page here;
 * they are posted on the Rxbus as ResolveCallbackModel values named "aliPay" or "scan", with
 * success on id 4727 and failure on id 4729. Both subscriptions go into the inherited
 * subscriptions collection. Subclasses such as BrowserActivity load pages in initView, so
 * findViewById must have set webView and photoPopupWindow first.
 */
package com.torbelor.njmotecpark.base;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbelor.njmotecpark.R;
import com.torbelor.njmotecpark.javascript.JavascriptHandler;
import com.torbelor.njmotecpark.listener.OnPhotoItemClickListener;
import com.torbelor.njmotecpark.model.PayModel;
import com.torbelor.njmotecpark.model.PayResultModel;
import com.torbelor.njmotecpark.model.ResolveCallbackModel;
import com.torbelor.njmotecpark.model.ScanModel;
import com.torbelor.njmotecpark.utils.GsonUtil;
import com.torbelor.njmotecpark.utils.Rxbus;
import com.torbelor.njmotecpark.view.PhotoPopupWindow;
import com.torbelor.njmotecpark.view.jsbridge.BridgeWebView;
import com.torbelor.njmotecpark.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Base of the screens that host the web bundle in R.id.webview. findViewById sets up the web view,
 * the JS bridge, the photo popup behind <input type="file"> and the pay result subscriptions;
 * onActivityResult hands gallery/camera picks to the page and scan results to the bridge.
 */
public abstract class BaseWebViewActivity extends BaseActivity {
    /**
     * Set in findViewById and null before it; subclasses load their pages into it.
     */
    protected BridgeWebView webView;
    /**
     * The page's pending file request; it is non-null only between onShowFileChooser and the reply
     * sent through answerFileChooser.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Kept as a field so that onShowFileChooser can switch its mode for each request before the
     * popup shows.
     */
    private OnPhotoItemClickListener photoItemClickListener;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void findViewById() {
        webView = (BridgeWebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);

        // The 0 passed here is only the starting mode; onShowFileChooser sets the mode again for
        // every request.
        photoItemClickListener = new OnPhotoItemClickListener(this, 0, new OnPhotoItemClickListener.OnPhotoDismissListener() {
            @Override
            public void onClearCallBack() {
                // The popup closed without a pick. The WebView expects onReceiveValue to be
                // called, and null means the request was cancelled.
                answerFileChooser(null);
            }

            @Override
            public void onDismiss() {
                photoPopupWindow.dismiss();
            }
        });
        photoPopupWindow = new PhotoPopupWindow(this, photoItemClickListener);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Posts true on bus id 4640 each time a page finishes loading, not just the first
                // time.
                Rxbus.getInstance().post(4640, true);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Held until a pick result or a cancel answers it.
                filePathCallback = callback;
                // Mode 0 picks one image, any other mode up to 9.
                photoItemClickListener.setMode(params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE ? 1 : 0);
                photoPopupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                // Returning true tells the WebView that the app will answer the callback itself.
                return true;
            }
        });

        new JavascriptHandler(this, webView).registerHandler();

        // Alipay answer: 9000 is paid, anything else fails with the memo.
        subscriptions.add(Rxbus.getInstance().register(4661).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PayModel>() {
            @Override
            public void call(PayModel payModel) {
                // Wraps the raw result string so that its status and memo can be read.
                PayResultModel payResultModel = new PayResultModel(payModel.result);
                if (TextUtils.equals(payResultModel.getResultStatus(), "9000")) {
                    // On status "9000" the whole PayModel goes out as JSON on id 4727. Any other
                    // status, including a null one, goes to the else branch and sends only the
                    // memo on id 4729.
                    Rxbus.getInstance().post(4727, new ResolveCallbackModel("aliPay", GsonUtil.toJson(payModel)));
                } else {
                    Rxbus.getInstance().post(4729, new ResolveCallbackModel("aliPay", payResultModel.getMemo()));
                }
            }
        }));
        // The WeChat order, kept for WXPayEntryActivity which receives the pay answer.
        subscriptions.add(Rxbus.getInstance().register(4664).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PayModel>() {
            @Override
            public void call(PayModel payModel) {
                // This is a static slot, so only the latest order is kept; each new post on id
                // 4664 overwrites it.
                WXPayEntryActivity.payModel = payModel;
            }
        }));
    }

    @Override
    public void initView() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker result: several items arrive in ClipData and a single item in getData. For
        // example, three picked images give a ClipData of 3 and an array of 3 Uris.
        if (requestCode == 4625) {
            Uri[] uris = null;
            // On a cancel or an empty result, uris stays null, and the null is still passed on so
            // the page's request is closed.
            if (resultCode == RESULT_OK && data != null) {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    uris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < uris.length; i++) {
                        uris[i] = clipData.getItemAt(i).getUri();
                    }
                } else if (data.getData() != null) {
                    uris = new Uri[]{data.getData()};
                }
            }
            answerFileChooser(uris);
        } else if (requestCode == 4626) {
            // Without EXTRA_OUTPUT the camera returns a small Bitmap in the "data" extra, no Uri.
            Bitmap photo = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
            Uri[] uris = null;
            if (photo != null) {
                // Each shot gets a new file in the cache dir, named by the current time, so
                // earlier shots are not overwritten.
                File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // The Uri is set only after the write succeeds. On an IOException, uris stays
                    // null and the page receives a cancel.
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    uris = new Uri[]{Uri.fromFile(file)};
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            answerFileChooser(uris);
        } else if (requestCode == 4737) {
            // When the "result" extra holds a code, it goes out as ScanModel JSON under "scan" on
            // id 4727. With no code, whether from a cancel or a failure, "cancel" is posted on id
            // 4729.
            String code = resultCode == RESULT_OK && data != null ? data.getStringExtra("result") : null;
            if (code != null) {
                Rxbus.getInstance().post(4727, new ResolveCallbackModel("scan", GsonUtil.toJson(new ScanModel(code))));
            } else {
                Rxbus.getInstance().post(4729, new ResolveCallbackModel("scan", "cancel"));
            }
        }
    }

    /** Gives the page its files (null when nothing was picked) and clears the callback. */
    private void answerFileChooser(Uri[] uris) {
        // The null check turns any later answer to the same request into a no-op.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
        }
    }
}
