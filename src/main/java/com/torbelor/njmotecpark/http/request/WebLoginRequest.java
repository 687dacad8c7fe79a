/*
 * After the user confirms, sends the code passed to `auth` together with the stored token to the
 * server by GET. `auth` shows at most one confirmation dialog at a time; `login` sends the token
 * in two forms: raw in the `Authorization` header and URL-decoded as the "Token" query parameter,
 * beside "QRCodeValue". The success reply is not inspected, and a failure is shown as a toast.
 */
package com.torbelor.njmotecpark.http.request;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.torbelor.njmotecpark.utils.SpUtil;
import com.torbelor.njmotecpark.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLDecoder;

public class WebLoginRequest {
    private Context context;
    private AlertDialog alertDialog;

    public WebLoginRequest(Context context) {
        this.context = context;
    }

    private void login(String code) {
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", SpUtil.getString("token"));
        params.addQueryStringParameter("QRCodeValue", code);
        // `URLDecoder.decode` turns percent escapes and '+' back into characters, e.g. "a%2Bb"
        // becomes "a+b".
        params.addQueryStringParameter("Token", URLDecoder.decode(SpUtil.getString("token")));
        get("http://park.example/Mobile/Member/Index/SendToken",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Both branches just return; the reply body is not used.
                        if (responseInfo == null || TextUtils.isEmpty(responseInfo.result.toString())) {
                            return;
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        e.printStackTrace();
                        ToastUtil.showToast(context, s);
                    }
                });
    }

    public void auth(final String code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("授权提示");
        builder.setMessage("是否授权登录？");
        // The authorize action sits on the negative button and cancel on the positive one, which
        // decides where Android places each button.
        builder.setNegativeButton("授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                login(code);
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // `alertDialog` is assigned when the dialog is shown below, before this click can
                // occur.
                alertDialog.dismiss();
            }
        });
        // While a dialog is showing, another `auth` call is dropped along with its code.
        if (alertDialog == null || !alertDialog.isShowing()) {
            alertDialog = builder.show();
        }
    }


    /**
     * New `HttpUtils` per call with a 10000 ms socket timeout and zero cache expiry, so a cached
     * GET result is not reused.
     */
    public void get(String url, RequestParams params, RequestCallBack<?> callBack) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configSoTimeout(10 * 1000);
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, callBack);
    }


}
