/*
 * Queries a payment's result by order number with a PUT to the same address ChargeNetwork2 posts
 * recharges to; the reply is parsed as PayResultModel and reported under this instance's
 * requestTag.
 */
package com.privofen.game.network;

import android.content.Context;

import com.android.volley.Request;
import com.privofen.game.entity.impl.PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PaymentNetwork2 extends BaseNetwork2<PayResultModel> {
    public PaymentNetwork2(Context context, INetworkHandler callbackHandler, int requestTag) {
        super(context, callbackHandler, requestTag);
        this.initSuccessListener(PayResultModel.class);
        this.initErrorListener();
    }

    public void getPaymentResult(String orderNo) {
        Map<String, String> paramMap = new HashMap<>();
        // Unlike the charge calls, orderNo is put in unconverted, so a null stays null in the map.
        paramMap.put("orderNo", orderNo);
        this.addRequestToQueue(Request.Method.PUT, "https://api.game-service.example/g0.3/realchargewithoutpingpp",
                paramMap, mSuccessListener, mErrorListener);
    }
}
