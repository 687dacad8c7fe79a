/*
 * Gesture lock shown over MainActivity when the gesture password is on. A pattern equal to the
 * stored "gesture_password" posts "1" on bus id 4641 (passed to the page's isGusture handler) and
 * closes the screen; a wrong one shows "手势密码错误". Back does nothing, so the lock must be passed.
 */
package com.torbelor.njmotecpark.activity;

import android.widget.TextView;

import com.torbelor.njmotecpark.R;
import com.torbelor.njmotecpark.annotation.ActivityInject;
import com.torbelor.njmotecpark.base.BaseActivity;
import com.torbelor.njmotecpark.utils.CacheUtil;
import com.torbelor.njmotecpark.utils.Rxbus;
import com.torbelor.njmotecpark.view.GestureLockView;

@ActivityInject(contentViewId = R.layout.activity_gesture)
public class GestureLoginActivity extends BaseActivity {

    private TextView titleView;
    private TextView hintView;
    private GestureLockView lockView;

    @Override
    public void findViewById() {
        titleView = (TextView) findViewById(R.id.gesture_title);
        hintView = (TextView) findViewById(R.id.gesture_hint);
        lockView = (GestureLockView) findViewById(R.id.gesture_lock_view);
    }

    @Override
    public void initView() {
        titleView.setText("请绘制手势密码");
        lockView.setOnPatternListener(new GestureLockView.OnPatternListener() {
            @Override
            public void onPatternDone(String pattern) {
                // With no pattern saved (set-up left unfinished) there is nothing to check.
                byte[] saved = CacheUtil.get(GestureLoginActivity.this).getAsBinary("gesture_password");
                if (saved == null || new String(saved).equals(pattern)) {
                    Rxbus.getInstance().post(4641, "1");
                    finish();
                } else {
                    hintView.setText("手势密码错误");
                    lockView.clearPattern();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
    }
}
