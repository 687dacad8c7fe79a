package com.torbelor.njmotecpark.model;

import com.google.gson.annotations.Expose;

/**
 * type is 1 for WeChat and 2 for Alipay; isLogin is a string, "1" to log in and "0" to bind.
 */
public class ThirdLoginModel {
	/**
	 * 第三方类型 1微信  2支付宝
	 */
	@Expose
	public int type;
	/**
	 * 1登陆 0绑定
	 */
	@Expose
	public String isLogin;
	/**
	 * code
	 */
	@Expose
	public String code;

	/**
	 * @param type    第三方类型 1微信  2支付宝
	 * @param isLogin 1登陆  0绑定
	 * @param code    code
	 */
	public ThirdLoginModel(int type, String isLogin, String code) {
		this.type = type;
		this.isLogin = isLogin;
		this.code = code;
	}
}
