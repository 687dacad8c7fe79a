/*
 * Shows a one-time swipeable guide of seven full-screen images, then hands off to MainActivity.
 * onCreate reads the "is_first" flag through SpUtil. When the flag is false, onCreate sets it and
 * initView builds one page and one indicator dot per drawable. Otherwise MainActivity starts at
 * once, "show_ads" is set and this screen finishes. The OnPageChangeListener methods handle page
 * changes: they move the highlighted dot using the shared mSelected index, and leave for
 * MainActivity shortly after the last page is reached.
 */
package com.torbelor.njmotecpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbelor.njmotecpark.R;
import com.torbelor.njmotecpark.adapter.ViewPagerAdapter;
import com.torbelor.njmotecpark.utils.SpUtil;
import com.torbelor.njmotecpark.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    public LinearLayout mCircleLayout;      //存放小圆点容器
    public ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private List<View> mViews;
    private List<ImageView > mCircles;
    /**
     * The order here is the page order. The array's length sets both the number of pages and the
     * number of dots, and its last index (6) triggers the exit.
     */
    private final int[] RESIDs = new int[]{
            R.drawable.splash_1,
            R.drawable.splash_2,
            R.drawable.splash_3,
            R.drawable.splash_4,
            R.drawable.splash_5,
            R.drawable.splash_6,
            R.drawable.splash_7
    };
    // 已选中第几张图片
    private int mSelected = 0;
    private Timer timer;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化布局
        setContentView(R.layout.activity_splash);
        //全屏布局并使用浅色状态栏
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //设置状态栏颜色
        StatusBarUtil.StatusBarLightMode(this);
        mCircleLayout = (LinearLayout) findViewById(R.id.splash_circle_image_layout);
        mViewPager = (ViewPager) findViewById(R.id.splash_viewpager);
        // The flag is set before the views are built, so the guide appears only once and every
        // later launch takes the else branch.
        if (!SpUtil.getBoolean("is_first")) {
            SpUtil.setBoolean("is_first",true);
            this.initView();
        } else {
            startActivity(new Intent(this,MainActivity.class));
            SpUtil.setBoolean("show_ads",true);
            finish();
        }
    }
    /**
     * 初始化界面，获取控件，添加监听等
     */
    protected void initView() {
        // These lists are created fresh on each call and stay index-aligned with RESIDs, so pager
        // position i always matches dot i.
        mViews = new ArrayList<>();
        mCircles = new ArrayList<>();
        for (int i = 0; i < RESIDs.length; i++) {
            mViews.add(getView(RESIDs[i]));
            ImageView circleImageView = getCircleImage();
            // mSelected is still 0 at this point, so only the first dot starts highlighted.
            if (i == mSelected) {
                circleImageView.setBackgroundResource(R.drawable.shape_circle_image_selected);
            } else {
                circleImageView.setBackgroundResource(R.drawable.shape_circle_image);
            }
            mCircles.add(circleImageView);
            mCircleLayout.addView(circleImageView);
        }
        mAdapter = new ViewPagerAdapter(mViews);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(mAdapter);
    }
    /**
     * 创建铺满页面的引导图片
     */
    public ImageView getView(int resID) {
        ImageView iv = new ImageView(this);
        iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        iv.setImageResource(resID);
        // FIT_XY stretches each image to the pager's size whatever its aspect ratio.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        return iv;
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Intent intent = new Intent(SplashActivity.this,MainActivity.class);
                startActivity(intent);
            }
        }
    };
    // 滚动界面时调用
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    // 页卡选中时调用
    @Override
    public void onPageSelected(int position) {
        // Every dot is recolored, not just the old and new ones, so the row stays correct even
        // when the pager jumps over pages.
        mSelected = position;
        for (int i = 0; i < mCircles.size(); i++) {
            if (mSelected == i) {
                mCircles.get(i).setBackgroundResource(R.drawable.shape_circle_image_selected);
            } else {
                mCircles.get(i).setBackgroundResource(R.drawable.shape_circle_image);
            }
        }
        // Only the final page (index RESIDs.length - 1 = 6) schedules the exit; each selection of it
        // cancels the Timer of the one before, and the Timer ends after its task.
        if (position == RESIDs.length - 1) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            // The task runs on the Timer's own background thread after 500 ms, then starts
            // MainActivity and finishes this screen.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    startActivity(new Intent(SplashActivity.this,MainActivity.class));
                    finish();
                }
            },500);
        }
    }
    // 停止滚动界面时调用
    @Override
    public void onPageScrollStateChanged(int state) {
    }
    private ImageView getCircleImage() {
        ImageView imageView = new ImageView(this);
        // These sizes and margins are raw pixels. Each dot takes 15 + 10 + 10 = 35 px across, so
        // seven dots need a 245 px row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
        params.topMargin = 5;
        params.bottomMargin = 5;
        params.leftMargin = 10;
        params.rightMargin = 10;
        imageView.setLayoutParams(params);
        return imageView;
    }
}
