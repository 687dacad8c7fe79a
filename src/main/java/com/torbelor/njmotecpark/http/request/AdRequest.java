/*
 * Fetches banner pictures with an xUtils GET and parses the reply as a JSON list of
 * `AdvertiseModel`. It publishes the first entry on Rxbus event code 4740. An empty reply, an
 * empty list or a failed request publishes null on the same code instead. In each of these
 * outcomes exactly one post is made per call.
 */
package com.torbelor.njmotecpark.http.request;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.torbelor.njmotecpark.R;
import com.torbelor.njmotecpark.model.AdvertiseModel;
import com.torbelor.njmotecpark.utils.GsonUtil;
import com.torbelor.njmotecpark.utils.Rxbus;
import com.torbelor.njmotecpark.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class AdRequest {

    private Context context;
    private AlertDialog alertDialog;

    public AdRequest(Context context) {
        this.context = context;
    }

    public void getAd(){
        get(context.getString(R.string.base_url)+"MobileApp/AppBanner/GetPics", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // `responseInfo` is tested for null before `result` is read.
                if (responseInfo == null || TextUtils.isEmpty(responseInfo.result.toString())){
                    Rxbus.getInstance().post(4740,null);
                    return;
                }

                // The anonymous `TypeToken` subclass keeps the generic type `List<AdvertiseModel>`
                // available at runtime for Gson.
                List<AdvertiseModel> list = GsonUtil.fromJson(responseInfo.result.toString(),
                        new TypeToken<List<AdvertiseModel>>() {
                        });

                if (list != null && list.size() > 0){

                    // Only the first entry is published; any others are dropped.
                    Rxbus.getInstance().post(4740,list.get(0));
                }else {
                    Rxbus.getInstance().post(4740,null);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                e.printStackTrace();

                Rxbus.getInstance().post(4740,null);
                // The toast comes after the post, so subscribers hear of the failure first.
                ToastUtil.showToast(context,s);
            }
        });
    }

    /**
     * A new `HttpUtils` is made per call with a 10 * 1000 = 10000 ms socket timeout. Both cache
     * expiries are zero, so a cached GET result is not reused.
     */
    public void get(String url, RequestCallBack<?> callBack){
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configSoTimeout(10*1000);
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, callBack);
    }


}
