/*
 * Handles push broadcasts from the JPush SDK by their action. A received notification raises a
 * stored unread count and applies it as the launcher badge. A custom message is turned into a
 * local notification that also raises the count. An opened notification starts MainActivity with
 * the push extras. The count is kept under the "num" key through SpUtil and is shared by both
 * arrival paths, so each notification or message adds one to the same value.
 */
package com.torbelor.njmotecpark.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.torbelor.njmotecpark.activity.MainActivity;
import com.torbelor.njmotecpark.utils.AppShortCutUtil;
import com.torbelor.njmotecpark.utils.SpUtil;

import java.util.Date;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class  JpushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();

        if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.i("", "收到了通知");
            Log.i("","extra==NOTIFICATION");
            Log.i("", "extra==" + bundle.getString("cn.jpush.android.EXTRA"));
            // Read, increment and write back the shared counter before badging: a stored 4 becomes
            // 5, is saved, and 5 is shown.
            int num = SpUtil.getInt("num");
            num++;
            SpUtil.setInt("num",num);
            //桌面角标更新
            ShortcutBadger.applyCount(context, num) ;

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.i("", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            Log.i("","extra==MESSAGE");
            Log.i("", "extra==" + bundle.getString("cn.jpush.android.EXTRA"));
            // The whole bundle is passed on, so the local notification's intent carries every push
            // extra and not just the logged strings.
            receivingNotification(context,bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            String title = bundle.getString("cn.jpush.android.MESSAGE");
            String content = bundle.getString("cn.jpush.android.EXTRA");
            if(isRunning(context,"com.torbelor.njmotecpark")){
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // Activity. The bundle gets a "flag" of 1 before it is copied in, so MainActivity
                // receives the push extras plus this marker.
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putInt("flag", 1);
                mainIntent.putExtras(bundle);
                context.startActivity(mainIntent);
            }else{
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                bundle.putInt("flag", 1);
                mainIntent.putExtras(bundle);
                context.startActivity(mainIntent);
            }
        }

    }
    /**
     * Builds a local notification for a custom message, titled with the app label, showing the
     * message and opening MainActivity with the same extras.
     */
    private void receivingNotification(Context mContext,Bundle bundle){
        String title = bundle.getString("cn.jpush.android.MESSAGE");
        String content = bundle.getString("cn.jpush.android.EXTRA");
        Notification notification;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        // The small icon is the app's own icon resource, taken from its ApplicationInfo.
        mBuilder.setSmallIcon(mContext.getApplicationInfo().icon);
        mBuilder.setContentTitle(getApplicationName(mContext));
        // The MESSAGE string becomes the body text, under the app label as title.
        mBuilder.setContentText(title);
        mBuilder.setDefaults(Notification.DEFAULT_ALL);//使用默认的提示音、振动和指示灯
        Intent resultIntent = new Intent(mContext, MainActivity.class);
        resultIntent.putExtras(bundle);
        // A request code of its own per notification, so FLAG_UPDATE_CURRENT leaves the extras of
        // earlier pending intents as they were.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, (int) new Date().getTime(), resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        notification = mBuilder.build();
        // The badge shows the stored count plus one, which is stored as the new count.
        int num = SpUtil.getInt("num");
        int n = num+1;
        SpUtil.setInt("num", n);
        // The new count goes in as text along with the finished notification, so the notification
        // has to be built before this call.
        AppShortCutUtil.addNumShortCut(mContext,MainActivity.class,true,String.valueOf(n),false,notification);
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the current time cast to int, which keeps only the low 32 bits and may
        // be negative. Each call gets a new id, so earlier notifications stay rather than being
        // replaced, unless two calls fall in the same millisecond.
        nm.notify((int) new Date().getTime(), notification);

    }

    /**
     * Returns the app's visible label, or an empty string if the package lookup throws
     * NameNotFoundException.
     */
    private String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String applicationName;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            applicationName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            applicationName = "";
        }
        return applicationName;
    }
    /**
     * Matches by substring, so any running process whose name contains the given text counts, such
     * as the package name followed by a suffix. It returns false once the list is exhausted
     * without a match.
     */
    public boolean isRunning(Context context, String name) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningApp : runningAppProcesses) {
            if (runningApp.processName.indexOf(name) > -1) {
                return true;
            }
        }
        return false;
    }
}
