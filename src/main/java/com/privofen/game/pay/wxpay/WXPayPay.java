/*
 * Starts a WeChat app payment through the WeChat open SDK and routes the result back to
 * PaymentActivity. The constructor builds the API object from the activity's application context.
 * pay() registers the order's app id and sends a PayReq. handleIntent() and onResp() carry the
 * SDK's reply to activity.onWxPayResp().
 */
package com.privofen.game.pay.wxpay;

import android.content.Intent;

import com.privofen.game.pay.PaymentActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayPay implements IWxPayHandler, IWXAPIEventHandler {
    private IWXAPI iwxapi;
    private PaymentActivity activity;

    public WXPayPay(PaymentActivity activity, String appId) {
        this.activity = activity;
        iwxapi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId);
    }
    public boolean isWXAppInstalled() {
        return iwxapi.isWXAppInstalled();
    }
    public void handleIntent(Intent data) {
        iwxapi.handleIntent(data, this);
    }
    /**
     * 判断设备上的微信是否支持当前API.
     */
    public boolean isWXAppSupportAPI() {
        // True only when the installed WeChat reports an API level at or above the SDK's minimum
        // level for payment.
        return iwxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    @Override
    public void pay(JSONObject jsonObject) {
        try {
            String appId = jsonObject.getString("appid");
            iwxapi.registerApp(appId);
            // Passes the activity's own launch intent through this handler, so a response it
            // already carries reaches onResp before the new request is sent.
            iwxapi.handleIntent(activity.getIntent(), this);
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = jsonObject.getString("partnerid");
            req.prepayId = jsonObject.getString("prepayid");
            req.nonceStr = jsonObject.getString("noncestr");
            // The timestamp may arrive as a JSON string or as a number; a number such as 42
            // becomes the string "42", since PayReq.timeStamp is a string.
            Object ts = jsonObject.get("timestamp");
            if (ts instanceof String) {
                req.timeStamp = jsonObject.getString("timestamp");
            } else {
                req.timeStamp = (jsonObject.getInt("timestamp")) + "";
            }
            req.packageValue = jsonObject.getString("package");
            req.sign = jsonObject.getString("sign");
            iwxapi.sendReq(req);
        } catch (JSONException e) {
            // Reached on any missing key, or on a timestamp that getInt cannot convert; it reports
            // failure and sends no request.
            activity.setPayResult("fail", "invalid_credential");
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses are forwarded, and their errCode is passed on unchanged.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            activity.onWxPayResp(baseResp.errCode);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }
}
