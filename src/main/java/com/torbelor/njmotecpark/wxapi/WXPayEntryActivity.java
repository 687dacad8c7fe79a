/*
 * Shows no screen of its own and only carries a WeChat Pay result back to the app. The intent
 * WeChat starts it with goes to the SDK's handleIntent, which calls onResp with the parsed
 * response. A pay response is posted on Rxbus: on success, code 4727 with the static payModel as
 * JSON; otherwise, code 4729 with the error text. The activity then finishes.
 */
package com.torbelor.njmotecpark.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torbelor.njmotecpark.model.PayModel;
import com.torbelor.njmotecpark.model.ResolveCallbackModel;
import com.torbelor.njmotecpark.utils.GlobalSettings;
import com.torbelor.njmotecpark.utils.GsonUtil;
import com.torbelor.njmotecpark.utils.Rxbus;

/**
 * 微信支付结果页：微信回调到这里，把结果经 Rxbus 回给页面（成功 4727，失败 4729）后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /** 当前支付单，发起支付前由 BaseWebViewActivity 设置 */
    public static PayModel payModel;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, GlobalSettings.WECHAT_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An activity that is already running gets its next intent here instead of in onCreate,
        // and setIntent keeps getIntent matching that intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests that WeChat sends to the app are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The answer serializes whatever payModel holds at this moment, so it must be set
                // before the payment starts.
                Rxbus.getInstance().post(4727, new ResolveCallbackModel("wechatPay", GsonUtil.toJson(payModel)));
            } else {
                // Uses errStr when it has text, else the code, e.g. errCode -2 with an empty
                // errStr sends "-2".
                Rxbus.getInstance().post(4729, new ResolveCallbackModel("wechatPay",
                        TextUtils.isEmpty(resp.errStr) ? String.valueOf(resp.errCode) : resp.errStr));
            }
        }
        // Runs for every response type, pay or not, so the activity never stays open.
        finish();
    }
}
