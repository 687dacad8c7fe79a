package com.torbelor.njmotecpark.activity;

import com.torbelor.njmotecpark.R;
import com.torbelor.njmotecpark.annotation.ActivityInject;
import com.torbelor.njmotecpark.base.BaseWebViewActivity;

/**
 * Opens the "url" extra inside the app's web view; back walks the web history, then closes.
 */
@ActivityInject(contentViewId = R.layout.activity_webview)
public class BrowserActivity extends BaseWebViewActivity {

    @Override
    public void initView() {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
