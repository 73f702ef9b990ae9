/*
 * Sends recharge orders and wxh5 charge checks to the charge service, with replies parsed into
 * ChargeModel and delivered to the handler under this instance's requestTag. Both calls go through
 * addRequestToQueue, so they share its 15-second, single-attempt policy.
 */
package com.privofen.game.network;

import android.content.Context;

import com.android.volley.Request;
import com.privofen.game.network.model.ChargeModel;
import com.privofen.game.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ChargeNetwork2 extends BaseNetwork2<ChargeModel> {

    public ChargeNetwork2(Context context, INetworkHandler callbackHandler, int requestTag) {
        super(context, callbackHandler, requestTag);
        this.initSuccessListener(ChargeModel.class);
        this.initErrorListener();
    }

    public void getRechargeInfo(long chargeAmount, String chargeType, String tradeNo,
                                String itemName, long itemCount, long itemPrice, String discountInfo,
                                boolean isSingleModePay, String disToken) {
        Map<String, String> paramMap = new HashMap<>();
        // Each value is turned into text with "" +, so a null String arrives as the four letters
        // null and a boolean as true or false; amounts and counts go as decimal longs, e.g. 600
        // becomes "600".
        paramMap.put("chargeAmount", "" + chargeAmount);
        paramMap.put("chargeType", "" + chargeType);
        paramMap.put("tradeNo", "" + tradeNo);
        paramMap.put("itemName", "" + itemName);
        paramMap.put("itemCount", "" + itemCount);
        paramMap.put("itemPrice", "" + itemPrice);
        paramMap.put("discountInfo", "" + discountInfo);
        paramMap.put("isSingleModePay", "" + isSingleModePay);
        paramMap.put("device", "android");
        // disToken is the only optional parameter: it is left out entirely when Utils.isNull
        // reports it as null-like.
        if (!Utils.isNull(disToken)) {
            paramMap.put("disToken", disToken);
        }
        String rechargeUrl = "https://api.game-service.example/g0.3/realchargewithoutpingpp";
        this.addRequestToQueue(Request.Method.POST, rechargeUrl, paramMap, mSuccessListener, mErrorListener);
    }

    public void checkWxh5Charge(String orderNo) {
        // Returns with no request and no callback, so a caller waiting on the handler hears
        // nothing for a null-like orderNo.
        if (Utils.isNull(orderNo)) {
            return;
        }
        // orderNo is concatenated as is, and addRequestToQueue then joins its own parameters with
        // & because this address already has a query.
        String checkWxh5Url = "https://api.game-service.example/g0.3/chargewxh5check" + "?orderNo=" + orderNo;
        this.addRequestToQueue(Request.Method.GET, checkWxh5Url, null, mSuccessListener, mErrorListener);
    }


}
