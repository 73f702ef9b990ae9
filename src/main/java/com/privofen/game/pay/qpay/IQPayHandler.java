/*
 * Contract PaymentActivity uses to check QQ support, start a QQ wallet payment and forward return
 * intents.
 */
package com.privofen.game.pay.qpay;

import android.content.Intent;

import org.json.JSONObject;

public interface IQPayHandler {
    public boolean isMobileQQInstalled();

    public boolean isMobileQQSupportApi();

    public void handleIntent(Intent intent);

    public void pay(JSONObject qpay);
}
