/*
 * Wraps the QQ open-pay API for one app id. pay builds a PayApi from the "qpay" credential fields
 * and executes it. handleIntent passes the wallet's return intent to the API, which calls back
 * onOpenResponse. That callback reduces the response to a success flag, a message and a code,
 * which it passes to PaymentActivity.onQPayResp.
 */
package com.privofen.game.pay.qpay;

import android.content.Intent;

import com.privofen.game.pay.PaymentActivity;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import org.json.JSONObject;

public class QPayHandler implements IQPayHandler, IOpenApiListener {
    private IOpenApi iOpenApi;
    private PaymentActivity activity;
    /**
     * Counts payments for this handler instance: the first pay sends serial "1", the next sends
     * "2".
     */
    private int paySerial = 1;

    public QPayHandler(PaymentActivity activity, String appid) {
        this.activity = activity;
        iOpenApi = OpenApiFactory.getInstance(activity, appid);
    }

    public boolean isMobileQQInstalled() {
        return iOpenApi.isMobileQQInstalled();
    }

    public boolean isMobileQQSupportApi() {
        return iOpenApi.isMobileQQSupportApi("pay");
    }

    public void handleIntent(Intent intent) {
        iOpenApi.handleIntent(intent, this);
    }

    public void pay(JSONObject qpay) {
        PayApi payApi = new PayApi();
        payApi.serialNumber = "" +paySerial++;
        // The callback scheme is "qwallet" plus the app id, so app id "123" gives "qwallet123".
        payApi.callbackScheme = "qwallet" + qpay.optString("appId");
        payApi.pubAcc = "";
        payApi.pubAccHint = "";
        // The opt getters turn missing fields into "" or 0 instead of throwing, so checkParams is
        // what catches them.
        payApi.timeStamp = qpay.optLong("timeStamp");
        payApi.sigType = "HMAC-SHA1";
        payApi.bargainorId = qpay.optString("bargainorId");
        payApi.appId = qpay.optString("appId");
        payApi.nonce = qpay.optString("nonce");
        payApi.sig = qpay.optString("sign");
        payApi.tokenId = qpay.optString("tokenId");
        if (payApi.checkParams()){
            iOpenApi.execApi(payApi);
        }else {
            // A failed parameter check reports fail and finishes the activity without opening QQ.
            activity.setPayResult("fail", "qpay_args_error");
        }
    }

    /**
     * A null or non-PayResponse keeps code -10 and false. Since -10 is not -1, onQPayResp reports
     * it as fail rather than cancel.
     */
    public void onOpenResponse(BaseResponse response) {
        String rst = null;
        int retcode = -10;
        boolean isSuccess = false;
        if (response == null) {
            rst = "response is null.";
        } else if (response instanceof PayResponse) {
            PayResponse resp = (PayResponse) response;
            // The message also includes the serial number, return code and openId, which are
            // useful for matching responses.
            rst = " apiName:" + resp.apiName + " serialnumber:" + resp.serialNumber + " isSucess:" + resp.isSuccess()
                    + " retCode:" + resp.retCode + " retMsg:" + resp.retMsg + " openId:" + resp.openId;
            retcode = resp.retCode;
            isSuccess = resp.isSuccess();

        } else {
            rst = "response is not PayResponse.";
        }
        activity.onQPayResp(isSuccess, rst, retcode);
    }
}
