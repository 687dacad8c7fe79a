/*
 * Sets the gesture password. The user draws a pattern twice; a pattern of fewer than 4 cells is
 * refused. When both drawings match, the pattern is stored in CacheUtil under "gesture_password"
 * and the screen closes. The "flag" extra 1 (opened by modifyGusture) only changes the title.
 */
package com.torbelor.njmotecpark.activity;

import android.widget.TextView;

import com.torbelor.njmotecpark.R;
import com.torbelor.njmotecpark.annotation.ActivityInject;
import com.torbelor.njmotecpark.base.BaseActivity;
import com.torbelor.njmotecpark.utils.CacheUtil;
import com.torbelor.njmotecpark.utils.ToastUtil;
import com.torbelor.njmotecpark.view.GestureLockView;

@ActivityInject(contentViewId = R.layout.activity_gesture)
public class CreateGestureActivity extends BaseActivity {

    private TextView titleView;
    private TextView hintView;
    private GestureLockView lockView;
    /** The first drawing, or null while waiting for it. */
    private String firstPattern;

    @Override
    public void findViewById() {
        titleView = (TextView) findViewById(R.id.gesture_title);
        hintView = (TextView) findViewById(R.id.gesture_hint);
        lockView = (GestureLockView) findViewById(R.id.gesture_lock_view);
    }

    @Override
    public void initView() {
        titleView.setText(getIntent().getIntExtra("flag", 0) == 1 ? "修改手势密码" : "设置手势密码");
        hintView.setText("请绘制手势密码");
        lockView.setOnPatternListener(new GestureLockView.OnPatternListener() {
            @Override
            public void onPatternDone(String pattern) {
                lockView.clearPattern();
                if (pattern.length() < 4) {
                    hintView.setText("至少连接4个点");
                } else if (firstPattern == null) {
                    firstPattern = pattern;
                    hintView.setText("请再次绘制手势密码");
                } else if (firstPattern.equals(pattern)) {
                    CacheUtil.get(CreateGestureActivity.this).put("gesture_password", pattern.getBytes());
                    ToastUtil.showToast(CreateGestureActivity.this, "手势密码设置成功");
                    finish();
                } else {
                    firstPattern = null;
                    hintView.setText("两次绘制不一致，请重新绘制");
                }
            }
        });
    }
}
