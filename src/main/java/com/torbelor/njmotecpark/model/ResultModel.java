/*
 * Mirrors a signed payment response: the response body under alipay_trade_app_pay_response, plus
 * its sign and sign_type.
 */
package com.torbelor.njmotecpark.model;

public  class ResultModel {
    /**
     * A non-static inner class, so every PayReponse instance belongs to an enclosing ResultModel.
     */
    public  class PayReponse {
        public String code;
        public String msg;
        public String app_id;
        public String out_trade_no;
        public String trade_no;
        public String total_amount;
        public String seller_id;
        public String charset;
        public  String timestamp;
        public String totalPrice;
        public String bindTableID;
        public String type;
        public String bindTableName;
        public int payWay;
    } 
    public PayReponse alipay_trade_app_pay_response;
    public String sign;
    public String sign_type;
}
