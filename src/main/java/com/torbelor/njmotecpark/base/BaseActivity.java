/*
 * Base for annotated screens that fixes the setup order of every subclass. onCreate first
 * registers the activity with AppManager and lays content under a transparent status bar. It then
 * reads @ActivityInject for the layout and toolbar values and wires the toolbar. Next it calls the
 * subclass hook findViewById, subscribes to request error messages, and calls the hook initView
 * last. Helper methods set a centered title, start activities by class or by action, and forward
 * permission results to PermissionsManager.
 */
package com.torbelor.njmotecpark.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.anthonycr.grant.PermissionsManager;
import com.torbelor.njmotecpark.R;
import com.torbelor.njmotecpark.annotation.ActivityInject;
import com.torbelor.njmotecpark.app.AppManager;
import com.torbelor.njmotecpark.utils.AndroidBug5497Workaround;
import com.torbelor.njmotecpark.utils.Logger;
import com.torbelor.njmotecpark.utils.MeasureUtil;
import com.torbelor.njmotecpark.utils.Rxbus;
import com.torbelor.njmotecpark.utils.ToastUtil;
import com.torbelor.njmotecpark.view.PhotoPopupWindow;

import java.lang.reflect.Field;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected TextView titleTextView;
    private int contentViewId;
    private int toolBarTitle;
    private int toolBarNavigationIcon;
    public static final Logger logger = Logger.getLogger();
    protected PhotoPopupWindow photoPopupWindow;
    /** The screen's Rxbus subscriptions, ended when it is destroyed. */
    public final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        configStatusBar();
        // A subclass without @ActivityInject fails here with a RuntimeException, before any layout
        // is set.
        if (!getClass().isAnnotationPresent(ActivityInject.class)) {
            throw new RuntimeException("there is a runtime exception,because activity has to annotation @ActivityInject");
        }
        ActivityInject activityInject = getClass().getAnnotation(ActivityInject.class);
        contentViewId = activityInject.contentViewId();
        toolBarTitle = activityInject.toolBarTitle();
        toolBarNavigationIcon = activityInject.toolBarNavigationIcon();
        // The layout must be in place before initToolbar runs, because the toolbar and title views
        // are looked up inside it.
        setContentView(contentViewId);
        initToolbar();
        configToolbar();
        AndroidBug5497Workaround.assistActivity(this);
        findViewById();
        // This subscription is made before initView, so errors posted while the subclass
        // initializes already reach the user. Results are observed on the main thread because
        // showing a toast needs it.
        subscriptions.add(Rxbus.getInstance().register("request_error_message")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String message) {
                        logger.i("----请求出现错误:" + message);
                        ToastUtil.showToast(BaseActivity.this, message);
                    }
                }));

        initView();
    }

    protected void configStatusBar() {
        // 设置状态栏透明
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        /*android 7.0以上设置状态栏透明*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Window window = getWindow();
            try {
                //通过 mSemiTransparentStatusBarColor字段来设置状态栏颜色
                Class decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(window.getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {
            }
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) findViewById(R.id.toolbar_title);
        // Layouts without an R.id.toolbar view skip all toolbar setup, and configToolbar returns
        // early for them too.
        if (toolbar != null) {
            if (toolBarTitle != -1) {
                toolbar.setTitle(getString(toolBarTitle));
            }
            setSupportActionBar(toolbar);
            // This cannot be null, because setSupportActionBar was called on the line before.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (toolBarNavigationIcon != -1) {
                toolbar.setNavigationIcon(toolBarNavigationIcon);
            } else {
                // When no icon is given, the navigation icon is cleared, so no navigation button
                // shows.
                toolbar.setNavigationIcon(null);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    private void configToolbar() {
        if (toolbar == null) {
            return;
        }

        // Content is laid out under the status bar, so the toolbar grows by the status bar height.
        // For example, a 168 px toolbar with a 72 px status bar becomes 240 px tall.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //设置padding-top，留出状态栏高度
            toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + MeasureUtil.getStatusBarHeight(this), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
            //设置toolbar高度
            ViewGroup.LayoutParams params = toolbar.getLayoutParams();
            params.height += MeasureUtil.getStatusBarHeight(this);
            toolbar.setLayoutParams(params);
        }
    }

    /**
     * Both overloads hide the built-in title and write to the centered toolbar_title view instead.
     * They do nothing when no action bar was set.
     */
    protected void setToolbarCenterTitle(int titleId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            titleTextView.setText(titleId);
        }
    }

    protected void setToolbarCenterTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            titleTextView.setText(title);
        }
    }

    protected void startActivity(Class activityClass) {
        this.startActivity(activityClass, null);
    }

    /**
     * The bundle is optional; when it is null the intent carries no extras.
     */
    protected void startActivity(Class activityClass, Bundle bundle) {
        Intent intent = new Intent(this, activityClass);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void startActivity(String action) {
        this.startActivity(action, null);
    }

    protected void startActivity(String action, Bundle bundle) {
        Intent intent = new Intent(action);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    public abstract void findViewById();

    public abstract void initView();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Forwarded so that PermissionsManager can deliver the results to the grant requests it is
        // tracking.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
