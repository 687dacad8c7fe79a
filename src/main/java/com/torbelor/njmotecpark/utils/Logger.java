package com.torbelor.njmotecpark.utils;

import android.util.Log;

/**
 * Shared logger writing to logcat under the tag "njmotecpark".
 */
public class Logger {
    private static final String TAG = "njmotecpark";
    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }

    public void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
