/*
 * Turns a raw payment result map into a status, a memo and a ResultModel parsed from the JSON
 * under the result key.
 */
package com.torbelor.njmotecpark.model;

import android.text.TextUtils;

import com.torbelor.njmotecpark.utils.GsonUtil;

import java.util.Map;

public class PayResultModel {
    private String resultStatus;
    private ResultModel result;
    private String memo;
    /**
     * Only the keys resultStatus, result and memo are read; other keys are ignored, and a missing
     * key leaves its field null.
     */
    public PayResultModel(Map<String, String> rawResult) {
        // A null map yields an object whose three fields are all null.
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                // GsonUtil parses the string into a ResultModel, whose
                // alipay_trade_app_pay_response field carries the response body.
                result = GsonUtil.fromJson(rawResult.get(key),ResultModel.class);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }
    @Override
    public String toString() {
        // With status "ok", an empty memo and no result this gives
        // resultStatus={ok};memo={};result={null}.
        return "resultStatus={" + resultStatus + "};memo={"
                + memo + "};result={" + result +"}";
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public ResultModel getResult() {
        return result;
    }
}
