/*
 * Keeps the activity's content view sized to the window's visible area, so it shrinks when the
 * soft keyboard covers part of the screen. assistActivity creates an instance that listens for
 * global layouts on android.R.id.content. On each pass it measures the visible display frame and,
 * only when that height differs from the last one, writes it into the view's layout params.
 */
package com.torbelor.njmotecpark.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private Activity activity;
    private View mViewObserved;
    private int usableHeightPrevious;
    private int statusBarHeight;
    private ViewGroup.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Activity activity) {
        int identifier = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // This is the system status bar height, which is added back to the measured height on API
        // 19 and later.
        statusBarHeight = activity.getResources().getDimensionPixelSize(identifier);
        mViewObserved = activity.findViewById(android.R.id.content);
        mViewObserved.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                }

        );
        // The params are captured once and changed in place on later passes.
        frameLayoutParams = mViewObserved.getLayoutParams();
    }
    private void possiblyResizeChildOfContent() {
        int usableHeightSansKeyboard = computeUsableHeight();
        resetLayoutByUsableHeight(usableHeightSansKeyboard);
    }

    private void resetLayoutByUsableHeight(int usableHeightSansKeyboard){
        // requestLayout causes another global layout pass, so without this check the resize would
        // repeat on every pass.
        if(usableHeightSansKeyboard != usableHeightPrevious){
            frameLayoutParams.height = usableHeightSansKeyboard ;
            mViewObserved.requestLayout();
            usableHeightPrevious = usableHeightSansKeyboard;
        }
    }
    private int computeUsableHeight() {
        Rect frame = new Rect();
        mViewObserved.getWindowVisibleDisplayFrame(frame);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With a visible frame from 72 to 1000 and a 72-pixel status bar, the height is 928 +
            // 72 = 1000.
            return (frame.bottom - frame.top)+statusBarHeight;// API 19 起加上状态栏高度
        }
        return (frame.bottom - frame.top);
    }

}
