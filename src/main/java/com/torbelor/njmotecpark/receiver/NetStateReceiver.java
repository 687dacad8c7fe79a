package com.torbelor.njmotecpark.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.torbelor.njmotecpark.utils.CommonUtil;
import com.torbelor.njmotecpark.utils.Rxbus;

/**
 * Shows a toast when neither mobile nor Wi-Fi is connected (a missing one counts as disconnected);
 * any other state posts a refresh event.
 */
public class NetStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
            if(CommonUtil.isAppForeground(context)){
                    Toast.makeText(context, "请打开网络链接", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Subscribers listen on code 4628 to reload data when connectivity may have returned.
            Rxbus.getInstance().post(4628,"refresh");
        }
    }
}
