package com.torbelor.njmotecpark.utils;

import android.app.Notification;
import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Launcher icon badge.
 */
public class AppShortCutUtil {

    /**
     * Shows num on the launcher badge, or removes the badge when isShowNum is false or num is 0.
     * clazz, isStroke and notification are not needed by ShortcutBadger. Returns whether the
     * launcher took the change.
     */
    public static boolean addNumShortCut(Context context, Class<?> clazz, boolean isShowNum, String num,
                                         boolean isStroke, Notification notification) {
        int count = isShowNum ? Integer.parseInt(num) : 0;
        if (count > 0) {
            return ShortcutBadger.applyCount(context, count);
        }
        return ShortcutBadger.removeCount(context);
    }
}
