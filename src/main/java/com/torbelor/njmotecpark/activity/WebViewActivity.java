/*
 * Hosts a page from the app's unpacked web bundle inside the base web view screen. initView reads
 * the "url" and "module" extras. loadUrl then queries Module rows whose code equals the module
 * extra and, on a single match, loads that row's main file from the app's file directory. A back
 * press closes an open photo popup first, then walks back through the web history, and finally
 * closes the screen.
 */
package com.torbelor.njmotecpark.activity;

import com.torbelor.njmotecpark.R;
import com.torbelor.njmotecpark.annotation.ActivityInject;
import com.torbelor.njmotecpark.base.BaseWebViewActivity;
import com.torbelor.njmotecpark.callback.DbCallback;
import com.torbelor.njmotecpark.db.entity.Module;
import com.torbelor.njmotecpark.db.model.ModuleModel;
import com.torbelor.njmotecpark.greendao.ModuleDao;
import com.torbelor.njmotecpark.utils.CommonUtil;

import java.util.List;

@ActivityInject(contentViewId = R.layout.activity_webview)
public class WebViewActivity extends BaseWebViewActivity {

    private String url;
    private String module;

    private ModuleModel moduleModel;

    private static final String mHomeUrl = "file:///android_asset/dist/index.html";

    @Override
    public void initView() {
        url = getIntent().getStringExtra("url");
        module = getIntent().getStringExtra("module");
        loadUrl();
    }

    private void loadUrl() {
        this.moduleModel = new ModuleModel(this);
        this.moduleModel.query(ModuleDao.Properties.Code.eq(this.module), new DbCallback<List<Module>>() {
            @Override
            public void onDbSuccess(List<Module> modules) {
                super.onDbSuccess(modules);
                if (modules.size() == 1) {
                    webView.loadUrl("file://" + CommonUtil.getFilePath(WebViewActivity.this) + modules.get(0).getMain());
                }
            }
        });
    }

    @Override
    public void findViewById() {
        super.findViewById();
    }

    @Override
    public void onBackPressed() {
        if (photoPopupWindow != null && photoPopupWindow.isShowing()) {
            photoPopupWindow.dismiss();
        } else {
            if(webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }

        }
    }
}
