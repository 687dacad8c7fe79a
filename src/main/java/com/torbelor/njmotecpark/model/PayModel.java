/*
 * Holds a payment request and the signing data returned for it; only id, type, BindTableID and
 * payWay carry @Expose, so an expose-only Gson writes just those.
 */
package com.torbelor.njmotecpark.model;

import com.google.gson.annotations.Expose;

import java.util.Map;

public class PayModel {
	@Expose
	public String id;
	@Expose
	public String type;
	@Expose
	public String BindTableID;
	public String BindTableName;
	@Expose
	public int payWay;
	//对应返回的一组数据
	public String totalPrice;
	public String aliSign;  //  alipay_trade_app_pay_response   alipay_trade_app_pay_response
	public String partnerid;
	public String appid;
	public String prepayid;
	public String timestamp;
	public String sign;
	public String body;
	public String subject;
	public String noncestr;
	public Map<String, String> result;
}
