package com.torbelor.njmotecpark.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.torbelor.njmotecpark.model.ResolveCallbackModel;
import com.torbelor.njmotecpark.model.ThirdLoginModel;

import java.util.HashMap;

/**
 * 第三方登录（QQ、微信、微博），结果经 Rxbus 回给页面：成功 4727，失败或取消 4729。
 */
public class ThirdLoginUtil {

    /** 页面传入：1登陆 0绑定 */
    private String isLogin;

    public ThirdLoginUtil(Context context, String param) {
        this.isLogin = param;
    }

    public void qqLogin() {
        login(QQ.NAME, "qqLogin", 3);
    }

    public void wechatLogin() {
        login(Wechat.NAME, "wechatLogin", 1);
    }

    public void weiboLogin() {
        login(SinaWeibo.NAME, "weiboLogin", 4);
    }

    /**
     * @param action 桥接动作名，回调按它送回页面
     * @param type   第三方类型 1微信 3QQ 4微博
     */
    private void login(String platformName, final String action, final int type) {
        Platform platform = ShareSDK.getPlatform(platformName);
        platform.SSOSetting(false);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                String code = platform.getDb().getUserId();
                Rxbus.getInstance().post(4727, new ResolveCallbackModel(action,
                        GsonUtil.toJson(new ThirdLoginModel(type, isLogin, code))));
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Rxbus.getInstance().post(4729, new ResolveCallbackModel(action, throwable.getMessage()));
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Rxbus.getInstance().post(4729, new ResolveCallbackModel(action, "取消登录"));
            }
        });
        platform.showUser(null);
    }
}
