package com.torbelor.njmotecpark.utils;

import android.content.Context;

/**
 * Sizes of system UI.
 */
public class MeasureUtil {

    /**
     * The status bar height in pixels, 0 when the system has no such dimension.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
