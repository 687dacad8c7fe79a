/*
 * Carries out the actions a web page requests through the bridge: sharing, push registration,
 * third-party login and payment, gesture lock, scanning, cache clearing and page navigation. Each
 * public method takes one String and is found by name through reflection in JavascriptHandler,
 * which builds a new instance for every message. Methods marked @ResolveInject deliver their
 * result later over Rxbus; getVersion and getHotUpdateVersion post on code 4727 under their own
 * names. The other methods post on other codes, store settings in SpUtil or start activities.
 * Sharing takes two steps: share stores the content and shows the popup, and a tap in the popup
 * calls initShare.
 */
package com.torbelor.njmotecpark.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alipay.sdk.app.PayTask;
import com.android.zxing.CaptureActivity;
import com.torbelor.njmotecpark.R;
import com.torbelor.njmotecpark.activity.BrowserActivity;
import com.torbelor.njmotecpark.activity.CreateGestureActivity;
import com.torbelor.njmotecpark.annotation.ResolveInject;
import com.torbelor.njmotecpark.http.entity.Share;
import com.torbelor.njmotecpark.model.MapModel;
import com.torbelor.njmotecpark.model.PayModel;
import com.torbelor.njmotecpark.model.ResolveCallbackModel;
import com.torbelor.njmotecpark.utils.CacheUtil;
import com.torbelor.njmotecpark.utils.CommonUtil;
import com.torbelor.njmotecpark.utils.GlobalSettings;
import com.torbelor.njmotecpark.utils.GsonUtil;
import com.torbelor.njmotecpark.utils.Rxbus;
import com.torbelor.njmotecpark.utils.SpUtil;
import com.torbelor.njmotecpark.utils.ThirdLoginUtil;
import com.torbelor.njmotecpark.utils.ToastUtil;
import com.torbelor.njmotecpark.view.SharePopupWindow;
import com.torbelor.njmotecpark.view.jsbridge.BridgeWebView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class JavascriptParse {

    /**
     * Must be an Activity for aliPay and scan, which cast it.
     */
    private Context context;
	private BridgeWebView webView;
	private SharePopupWindow sharePopupWindow;//第三方分享
	/**
	 * Set by share and read by initShare when a popup item is tapped, so share must run first.
	 */
	private Share share;
	/**
	 * Replaced by each login call, so only the latest helper is kept.
	 */
	private ThirdLoginUtil thirdLoginUtil;

	public JavascriptParse(Context context, BridgeWebView webView){
		this.context = context;
		this.webView = webView;
		init();
	}
	
	/**
	 * Tapping a popup item passes that item's position to initShare.
	 */
	private void init(){
		sharePopupWindow = new SharePopupWindow(context);
		sharePopupWindow.setOnItemClickListener(new SharePopupWindow.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				initShare(position);
			}
		});
	}
	
	private void initShare(int position){
        // Links starting with http are shared as given. Otherwise the segment after the first '#'
        // (up to any next '#') is appended to the fixed share page, so "index.html#/news/7"
        // becomes that page plus "#/news/7". A non-http link must therefore contain '#'; without
        // one, split leaves no index 1 and this line throws.
        String url = share.getUrl().startsWith("http") ? share.getUrl() : "https://share.park.example/IPark_Share/#"+share.getUrl().split("#")[1];

        Platform platform = null;
        Platform.ShareParams sp = new Platform.ShareParams();

		// Positions 0 and 1 go to WeChat friends and Moments, and 3 and 4 go to QQ and QZone. The
		// QQ pair set the link with setTitleUrl instead of setUrl.
		switch (position){
		case 0:
		    //分享到微信好友
            platform = ShareSDK.getPlatform(Wechat.NAME);
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(share.getTitle());
            sp.setText(share.getContent());
            sp.setUrl(url);
            break;

        case 1:
            //分享朋友圈
            platform = ShareSDK.getPlatform(WechatMoments.NAME);
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(share.getTitle());
            sp.setText(share.getContent());
            sp.setUrl(url);
            break;

		case 3:
		    //分享到QQ
            platform = ShareSDK.getPlatform(QQ.NAME);
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(share.getTitle());
            sp.setText(share.getContent());
            sp.setTitleUrl(url);
            break;

        case 4:
            //分享到Qzone
            platform = ShareSDK.getPlatform(QZone.NAME);
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(share.getTitle());
            sp.setText(share.getContent());
            sp.setTitleUrl(url);
            break;
		}

        // A logo URL from the page is used when present; otherwise the app icon is decoded and
        // sent as image data.
        if (!TextUtils.isEmpty(share.getLogo())){
            sp.setImageUrl(share.getLogo());
        }else {
            sp.setImageData(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
        }

        platform.SSOSetting(false);  //设置false表示使用SSO授权方式
        //设置分享事件回调
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                sharePopupWindow.dismiss();
            }
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtil.showToast(context,"分享成功");
                sharePopupWindow.dismiss();
            }
            @Override
            public void onCancel(Platform platform, int i) {
                sharePopupWindow.dismiss();
            }
        });
        
        // 执行图文分享
        platform.share(sp);
	}
	
	/**
	 * 弹窗分享链接
	 * @param parametersJsonString 
	 */
	public void share(String parametersJsonString) {
		// Kept for initShare, which runs only after the user picks a target in the popup.
		share = GsonUtil.fromJson(parametersJsonString,Share.class);
		sharePopupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 极光推送 设置别名
	 * @param param
	 */
	public void jpushRegister(String param){
	    int uuid = SpUtil.getInt("uuid");
	    // Each call stores a new random id from 1 to 1000 under uuid and passes it to setAlias
	    // with the page's string as the alias; jpushRemove reads that id back.
	    uuid = new Random().nextInt(1000) + 1;
	    SpUtil.setInt("uuid",uuid);
	    JPushInterface.setAlias(context, uuid, param);
	}

	/**
	 * Forwards the raw string on Rxbus code 4643.
	 */
	public void isShowModal(String param){
		Rxbus.getInstance().post(4643,param);
	}

	/**
	 * 极光推送
	 * @param param
	 */
	public void jpushRegisterTag(String param){
		int uuid = SpUtil.getInt("tag_uuid");
		// Works like jpushRegister, but the id is stored under tag_uuid.
		uuid = new Random().nextInt(1000) + 1;
		SpUtil.setInt("tag_uuid",uuid);
		// A comma list becomes a tag set, so "a,b,a" sets {a, b}. An empty or null string clears
		// the tags instead.
		if (!TextUtils.isEmpty(param)){
			Set<String> set = new HashSet<String>();
			String[] param_arr = param.split(",");
			for (String s : param_arr) {
				set.add(s);
			}
			JPushInterface.setTags(context, uuid, set);
		}else{
			JPushInterface.cleanTags(context, uuid);
		}
	}

	/**
	 * 极光推送开启/关闭
	 * @param param
	 */
	public void jpush(String param){
		// Only the exact string "true" resumes push; anything else, null included, stops it. The
		// stored is_receive flag is set to the opposite of the request.
		if ("true".equals(param)){
			SpUtil.setBoolean("is_receive",false);
			JPushInterface.resumePush(context);
		}else{
			SpUtil.setBoolean("is_receive",true);
			JPushInterface.stopPush(context);
		}
	}

	/**
	 * 复制
	 * @param param
	 */
	public void copy(String param){
		CommonUtil.copy(context,param);
	}

	/**
	 * 极光推送
	 * @param param
	 */
	public void jpushRemove(String param){
		// Each step runs only if its stored id is positive, which any earlier register call leaves
		// (1 to 1000), and that same id is reused for the request.
		if (SpUtil.getInt("uuid")>0){
			JPushInterface.deleteAlias(context, SpUtil.getInt("uuid"));
		}
		if (SpUtil.getInt("tag_uuid")>0){
			JPushInterface.cleanTags(context, SpUtil.getInt("tag_uuid"));
		}
	}

	/**
	 * 进入地图页面
	 * @param param
	 */
	public void gotoMap(String param){
		System.out.println(param);
		// The string must be MapModel JSON.
		MapModel mapModel = GsonUtil.fromJson(param,MapModel.class);
		CommonUtil.gotoMap(context,mapModel);
	}

	/**
	 * 获取版本号
	 * @param param
	 */
	@ResolveInject
	public void getVersion(String param){
		String versionName = CommonUtil.getVersionName(context);
		// The action string must equal the method name, because JavascriptHandler looks up the
		// waiting call by it; a name with no match is dropped.
		Rxbus.getInstance().post(4727,new ResolveCallbackModel("getVersion",versionName));
	}


	/**
	 * 获取热更新版本号
	 * @param param
	 */
	@ResolveInject
	public void getHotUpdateVersion(String param){
		// Uses the same reply path as getVersion.
		Rxbus.getInstance().post(4727,new ResolveCallbackModel("getHotUpdateVersion", CommonUtil.getHotVersion()));
	}

	/**
	 * 获取新版本
	 * @param param
	 */
	public void checkNewVersion(String param){
		// Posts an empty string on code 4630; the page gets nothing back beyond the immediate
		// success.
		Rxbus.getInstance().post(4630,"");
	}

	/**
	 * QQ登录
	 * @param param
	 */
	@ResolveInject
	public void qqLogin(String param){
		// Annotated, so the page's call stays pending in JavascriptHandler until a post on code
		// 4727 or 4729 answers it; this method itself posts neither.
		thirdLoginUtil = new ThirdLoginUtil(context,param);
		thirdLoginUtil.qqLogin();
	}

	/**
	 * 微信登录
	 * @param param
	 */
	@ResolveInject
	public void wechatLogin(String param){
		// Follows the same pending pattern as qqLogin.
		thirdLoginUtil = new ThirdLoginUtil(context,param);
		thirdLoginUtil.wechatLogin();
	}

	/**
	 * 微博登录
	 * @param param
	 */
	@ResolveInject
	public void weiboLogin(String param){
		thirdLoginUtil = new ThirdLoginUtil(context,param);
		thirdLoginUtil.weiboLogin();
	}

	/**
	 * 支付宝支付
	 * @param param
	 */
	@ResolveInject
	public void aliPay(String param){
        final PayModel aliPayModel = GsonUtil.fromJson(param,PayModel.class);
        // Without a signed order string nothing is started, and only a toast is shown.
        if (aliPayModel == null || TextUtils.isEmpty(aliPayModel.aliSign)) {
            Toast.makeText(context,"支付发生错误，请重新支付", Toast.LENGTH_SHORT).show();
            return;
        }
        // Copies BindTableID into id on the model that is later posted with the result.
        aliPayModel.id = aliPayModel.BindTableID;

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment flow ends, so it runs on a separate thread, and
                // its result map is posted on code 4661 from that thread.
                PayTask alipay = new PayTask((Activity) context);
                Map<String, String> result = alipay.payV2(aliPayModel.aliSign,true);
				aliPayModel.result = result;
                Rxbus.getInstance().post(4661,aliPayModel);
            }
        };
        new Thread(payRunnable).start();
	}

	/**
	 * 微信支付
	 * @param param
	 */
	@ResolveInject
	public void wechatPay(String param){
		PayModel wechatPayModel = GsonUtil.fromJson(param,PayModel.class);
        // prepayid is the only field checked; the other request fields are used as given.
        if (wechatPayModel==null || wechatPayModel.prepayid==null){
            Toast.makeText(context,"支付出现异常",Toast.LENGTH_SHORT).show();
            return;
        }
		wechatPayModel.id = wechatPayModel.BindTableID;

		try {
			IWXAPI api = WXAPIFactory.createWXAPI(context,wechatPayModel.appid);
			api.registerApp(wechatPayModel.appid);
			GlobalSettings.WECHAT_APP_ID=wechatPayModel.appid;
			PayReq request = new PayReq();
			request.appId = wechatPayModel.appid;
			request.partnerId = wechatPayModel.partnerid;
			request.prepayId= wechatPayModel.prepayid;
			request.nonceStr= wechatPayModel.noncestr;
			request.timeStamp= wechatPayModel.timestamp;
			// The package value is the fixed string Sign=WXPay, not a value from the model.
			request.packageValue = "Sign=WXPay";
			request.sign= wechatPayModel.sign;

			// The model, with id set, is posted on 4664 before sendReq is issued.
			Rxbus.getInstance().post(4664,wechatPayModel);
			api.sendReq(request);
		}catch (Exception e) {
			Log.e("PAY_GET", "异常："+e.getMessage());
			Toast.makeText(context,"异常："+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}





	/**
	 * 启用或关闭手势密码
	 * @param param
	 */
	public void gesture(String param){
		// Only "true" enables the gesture lock, and if no gesture is stored yet the user is sent
		// to create one. Any other value disables the lock without removing the stored gesture.
		if ("true".equals(param)){
			SpUtil.setBoolean("is_gusture",true);
			byte[] gesture_byte = CacheUtil.get(context).getAsBinary("gesture_password");
			if (gesture_byte==null || gesture_byte.length==0){
				ToastUtil.showToast(context,"请设置手势密码");
				context.startActivity(new Intent(context, CreateGestureActivity.class));
			}
		}else{
			SpUtil.setBoolean("is_gusture",false);
		}
	}

	/**
	 * 设置token
	 * @param param
	 */
	public void setToken(String param){
		SpUtil.setString("token",param);
	}

	/**
	 * 修改手势密码
	 * @param param
	 */
	public void modifyGusture(String param){
		Intent intent = new Intent(context, CreateGestureActivity.class);
		// The flag extra of 1 is the only difference from the screen that gesture opens.
		intent.putExtra("flag", 1);
		context.startActivity(intent);
	}

	/**
	 * 清除缓存
	 * @param param
	 */
	public void clearCache(String param){
		// The result appears only as a toast; the page still gets an immediate success either way.
		if (CommonUtil.clearCache(context)){
			ToastUtil.showToast(context,"清除成功");
		}else{
			ToastUtil.showToast(context,"清除失败");
		}
	}

	/**
	 * 下载
	 * @param param
	 */
	public void download(String param){
        // Opens the link with whatever app handles it. If no app does, startActivity throws and
        // JavascriptHandler answers with fail.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(param));
        context.startActivity(intent);
	}

	/**
	 * 定位
	 * @param param
	 */
	@ResolveInject
	public void getLocation(String param){
		// Posts a request on code 4642; the location itself must come back through code 4727 or
		// 4729 to answer the pending call.
		Rxbus.getInstance().post(4642,"location");
	}

	/**
	 * 通知中心 未读数量
	 * @param param
	 */
	public void noReadCount(String param){
		// Forwards the unread count string unchanged on code 4659.
		Rxbus.getInstance().post(4659,param);
	}

	/**
	 * 扫码
	 * @param url
	 */
	@ResolveInject
	public void scan(String url){
	 	// The url argument goes in as the intent data. The scan result returns to the Activity's
	 	// onActivityResult under request code 4737.
	 	Intent intent = new Intent(context, CaptureActivity.class);
	  	intent.setData(Uri.parse(url));
	  	((Activity)context).startActivityForResult(intent, 4737);
	}

	/**
	 * H5打开h5
	 * @param param
	 */
	public void openUrlAPP(String param){
		// Opens the link inside BrowserActivity, passed in the url extra.
		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra("url",param);
		context.startActivity(intent);
	}

	/**
	 * H5调用系统浏览器
	 * @param param
	 */
	public void openUrlBrowser(String param){
		// Hands the link to the system with ACTION_VIEW, the same way download does.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(param));
		context.startActivity(intent);
	}


}
