/*
 * Carries one message between the app and the web page: the action to run, the names of the
 * success and error callbacks, and the data passed back.
 */
package com.torbelor.njmotecpark.model;

import com.google.gson.annotations.Expose;

public class BridgeMessageModel {
    // app执行的动作
    @Expose
    private String action;
    // app处理后的数据，然后通知H5  如果是flutter需要传一个Map  int需转字符串
    private Object data;
    // 回调方法名称
    @Expose
    private String resolve;
    // 是否需要注册异常通知方法名称
    @Expose
    private String reject;
    // 传递给一个简单的 字符类型
    @Expose
    private Object callbackData;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getResolve() {
        return resolve;
    }

    public void setResolve(String resolve) {
        this.resolve = resolve;
    }

    public String getReject() {
        return reject;
    }

    public void setReject(String reject) {
        this.reject = reject;
    }

    public Object getCallbackData() {
        return callbackData;
    }

    public void setCallbackData(Object callbackData) {
        this.callbackData = callbackData;
    }
}
