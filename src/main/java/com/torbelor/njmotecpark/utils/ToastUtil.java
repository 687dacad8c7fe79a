package com.torbelor.njmotecpark.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; call on the main thread.
 */
public class ToastUtil {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
