/*
 * Links named actions sent from web pages to JavascriptParse methods and reports results back
 * through two JavaScript handlers. Once registerHandler runs, each "bridgeMessage" call is matched
 * by name to a method and invoked. Methods marked @ResolveInject answer later: their message waits
 * in bridgeMap until an Rxbus post on code 4727 (success) or 4729 (failure) arrives, and
 * initObservable routes that post to success or fail. Every other matched method is answered as
 * successful right after it returns.
 */
package com.torbelor.njmotecpark.javascript;

import android.content.Context;
import android.text.TextUtils;

import com.torbelor.njmotecpark.annotation.ResolveInject;
import com.torbelor.njmotecpark.base.BaseActivity;
import com.torbelor.njmotecpark.model.BridgeMessageModel;
import com.torbelor.njmotecpark.model.ResolveCallbackModel;
import com.torbelor.njmotecpark.utils.GsonUtil;
import com.torbelor.njmotecpark.utils.Rxbus;
import com.torbelor.njmotecpark.view.jsbridge.BridgeHandler;
import com.torbelor.njmotecpark.view.jsbridge.BridgeWebView;
import com.torbelor.njmotecpark.view.jsbridge.CallBackFunction;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Javascript 方法处理
 */
public class JavascriptHandler {
	/**
	 * Must be a BaseActivity, because the Rxbus subscriptions are cast to it and added to its
	 * subscription list.
	 */
	private Context context;
	private BridgeWebView webView;
	/**
	 * Calls waiting for a deferred answer, keyed by action. A second call with the same action
	 * before the answer replaces the first, so only the newer one is ever answered.
	 */
	private Map<String,BridgeMessageModel> bridgeMap;

	public JavascriptHandler(Context context, BridgeWebView webView) {
		this.context = context;
		this.webView = webView;
		bridgeMap = new HashMap<String, BridgeMessageModel>();
		initObservable();
	}

	private void initObservable(){
		//并指定运行线程为io线程
		//进行结果回调
		((BaseActivity) context).subscriptions.add(Rxbus.getInstance().register(4727)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Object>() {
					@Override
					public void call(Object obj) {
						// A post that arrives while nothing is pending is dropped.
						if (bridgeMap.size()>0){
							// A ResolveCallbackModel answers only the call whose action it names;
							// an action with no waiting entry is ignored.
							if (obj instanceof ResolveCallbackModel){
								BridgeMessageModel model = bridgeMap.remove(((ResolveCallbackModel) obj).getAction());
								if (model == null) return;
								model.setCallbackData(((ResolveCallbackModel) obj).getData());
								success(model);
							}else{
								// Any other object answers every pending call with that same
								// object: with getLocation and qqLogin both waiting, both get it.
								// The map is then emptied.
								Set<String> keySet = bridgeMap.keySet();
								for (String key : keySet) {
                                    BridgeMessageModel messageModel = bridgeMap.get(key);
                                    messageModel.setCallbackData(obj);
                                    success(messageModel);
                                }
                                bridgeMap.clear();
							}
						}
					}
				}));

		//并指定运行线程为io线程
		//进行结果回调
		((BaseActivity) context).subscriptions.add(Rxbus.getInstance().register(4729)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Object>() {
					@Override
					public void call(Object obj) {
						// Mirrors the 4727 branch, but every answer goes through fail.
						if (bridgeMap.size()>0){
							if (obj instanceof ResolveCallbackModel){
								BridgeMessageModel model = bridgeMap.remove(((ResolveCallbackModel) obj).getAction());
								if (model == null) return;
								model.setCallbackData(((ResolveCallbackModel) obj).getData());
								fail(model);
							}else{
								Set<String> keySet = bridgeMap.keySet();
								for (String key : keySet) {
									BridgeMessageModel messageModel = bridgeMap.get(key);
									messageModel.setCallbackData(obj);
									fail(messageModel);
								}
								bridgeMap.clear();
							}
						}
					}
				}));
	}



	/**
	 * Sends the whole model as JSON to the page's bridgeSuccessCallback, but only when the page
	 * supplied a resolve value. The page's reply is ignored.
	 */
	private void success(BridgeMessageModel bridgeMessageModel){
		if (bridgeMessageModel==null || TextUtils.isEmpty(bridgeMessageModel.getResolve())){
			return;
		}
		webView.callHandler("bridgeSuccessCallback",GsonUtil.toJson(bridgeMessageModel),
				new CallBackFunction() {
					@Override
					public void onCallBack(String s) {

					}
				});
	}

	/**
	 * Same as success, but it needs a reject value and calls bridgeFailCallback.
	 */
	private void fail(BridgeMessageModel bridgeMessageModel){
		if (bridgeMessageModel==null || TextUtils.isEmpty(bridgeMessageModel.getReject())){
			return;
		}
		webView.callHandler("bridgeFailCallback",GsonUtil.toJson(bridgeMessageModel),
				new CallBackFunction() {
					@Override
					public void onCallBack(String s) {

					}
				});
	}

    /**
     * Until this runs, the page's bridgeMessage calls reach nothing here.
     */
    public void registerHandler() {
        webView.registerHandler("bridgeMessage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callBack) {
				BridgeMessageModel bridgeMessageModel = GsonUtil.fromJson(data,BridgeMessageModel.class);
				// Each message gets a fresh JavascriptParse, so nothing stored on an instance
				// carries over to the next message.
				JavascriptParse parse = new JavascriptParse(context,webView);
				try{
					boolean handled = false;
					// getDeclaredMethods also returns private methods such as init. Naming one of
					// them makes invoke throw IllegalAccessException, which the catch answers with
					// fail.
					Method[] declaredMethods = JavascriptParse.class.getDeclaredMethods();
					Method declaredMethod;
					for (int i=0; i<declaredMethods.length;i++){
						declaredMethod = declaredMethods[i];
						ResolveInject annotation = declaredMethod.getAnnotation(ResolveInject.class);
						// The message is parked before the invoke, so the entry already exists
						// whenever the method's Rxbus answer arrives.
						if (annotation!=null && bridgeMessageModel.getAction().equals(declaredMethod.getName())){
							bridgeMap.put(bridgeMessageModel.getAction(),bridgeMessageModel);
						}
						if (bridgeMessageModel.getAction().equals(declaredMethod.getName())){
							// String data is passed through unchanged; any other data, such as an
							// object, number or array, is serialized to JSON again, so every
							// method receives a single String.
							declaredMethod.invoke(parse,bridgeMessageModel.getData() instanceof String ?
									bridgeMessageModel.getData().toString():GsonUtil.toJson(bridgeMessageModel.getData()));
							handled = true;
							// Only methods without @ResolveInject are answered at once; annotated
							// ones wait for Rxbus.
							if (annotation==null){
								success(bridgeMessageModel);
							}
						}
					}
					// When no method has the action's name, the page gets a failure.
					if (!handled){
						fail(bridgeMessageModel);
					}
				}catch (Exception e){
					e.printStackTrace();
					fail(bridgeMessageModel);
				}
			}
        });
    }
}
