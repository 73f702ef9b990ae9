/*
 * Asks the discount endpoint to price a prospective charge, posting the same order fields as
 * ChargeNetwork2's recharge call minus disToken, and delivers the reply parsed as DiscountModel to
 * the handler under this instance's requestTag.
 */
package com.privofen.game.network;

import android.content.Context;

import com.android.volley.Request;
import com.privofen.game.network.model.DiscountModel;

import java.util.HashMap;
import java.util.Map;

public class DiscountNetwork2 extends BaseNetwork2<DiscountModel> {
    public DiscountNetwork2(Context context, INetworkHandler callbackHandler, int requestTag) {
        super(context, callbackHandler, requestTag);
        this.initSuccessListener(DiscountModel.class);
        this.initErrorListener();
    }

    public void getDiscountInfo(long chargeAmount, String chargeType, String tradeNo,
                                String itemName, long itemCount, long itemPrice, String discountInfo,
                                boolean isSingleModePay) {
        Map<String, String> paramMap = new HashMap<>();
        // Values are stringified with "" +, so null strings are sent as the text null rather than
        // omitted; every key is always present.
        paramMap.put("chargeAmount", "" + chargeAmount);
        paramMap.put("chargeType", "" + chargeType);
        paramMap.put("tradeNo", "" + tradeNo);
        paramMap.put("itemName", "" + itemName);
        paramMap.put("itemCount", "" + itemCount);
        paramMap.put("itemPrice", "" + itemPrice);
        paramMap.put("discountInfo", "" + discountInfo);
        paramMap.put("isSingleModePay", "" + isSingleModePay);
        paramMap.put("device", "android");
        String discountUrl = "https://api.game-service.example/g0.3/charge/discount";
        // Goes through addRequestToQueue: one attempt with a 15-second timeout.
        this.addRequestToQueue(Request.Method.POST, discountUrl, paramMap, mSuccessListener, mErrorListener);
    }
}
