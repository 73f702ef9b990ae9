/*
 * Contract for WeChat payment: start a pay request, pass SDK intents back in, and check that
 * WeChat is installed and supported.
 */
package com.privofen.game.pay.wxpay;

import android.content.Intent;

import org.json.JSONObject;

public interface IWxPayHandler {
    void handleIntent(Intent intent);
    void pay(JSONObject jsonObject);
    boolean isWXAppInstalled();
    boolean isWXAppSupportAPI();
}
