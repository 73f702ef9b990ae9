/*
 * Validates a charge JSON and dispatches it by channel to Alipay, WeChat, QQ wallet or a hidden
 * WebView for "wxh5". Outcomes are reported through setPayResult, which sets RESULT_OK with
 * pay_result, error_msg and extra_msg extras and then finishes. initPay creates the WeChat or QQ
 * handler, and onNewIntent later forwards the wallet's return intent to it. The handler then
 * reports through onWxPayResp or onQPayResp. For "wxh5", the activity closes itself in onResume
 * once the WeChat wallet has been launched.
 */
package com.privofen.game.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privofen.game.pay.alipay.AliPay;
import com.privofen.game.pay.qpay.IQPayHandler;
import com.privofen.game.pay.qpay.QPayHandler;
import com.privofen.game.pay.wxpay.IWxPayHandler;
import com.privofen.game.pay.wxpay.WXPayPay;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
    /**
     * Only these channel values pass the check in onCreate; anything else, including a null
     * channel, fails with invalid_charge_no_such_channel.
     */
    private static String[] channelList = new String[]{"alipay", "wx", "qpay", "wxh5"};
    private String channel;
    private JSONObject chargeInfo;
    private WebView wxh5WebView; //专门处理wxh5支付
    private boolean sendIntentForWxH5; //用于标记wxh5唤起支付后，支付页面回退返回到应用自动关闭PaymentActivity

    private IWxPayHandler wxPayHandler; //只有微信会收到回调
    private IQPayHandler qPayHandler;   //只有QQ会收到回调

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // activity被系统回收，则无法再执行支付结果回调。
            setPayResult("unKown");
            return;
        }
        JSONObject credential = null;
        chargeInfo = null;
        Intent intent = getIntent();
        String charge = intent.getStringExtra("com.privofen.game.pay.PaymentActivity.CHARGE");
        if (charge != null) {
            try {
                chargeInfo = new JSONObject(charge);  //将json字符串转成对象
                if (chargeInfo.has("credential")) {   //没有credential的订单直接返回失败
                    credential = chargeInfo.getJSONObject("credential");
                    channel = chargeInfo.getString("channel");
                } else {
                    // finish() does not stop onCreate, but credential and channel stay null here,
                    // so the later WebView and initPay steps are skipped.
                    setPayResult("fail", "invalid_charge_no_credential");
                }
            } catch (JSONException je) {
                setPayResult("fail", "invalid_charge_no_credential");
                je.printStackTrace();
            }
        }
        // The WebView must exist before initPay, because the wxh5 branch there loads its URL into
        // wxh5WebView.
        if ("wxh5".equals(channel)) {  //若是wxh5渠道，需要展示WebView
            wxh5WebView = new WebView(this);
            setContentView(wxh5WebView);
            initWebView(wxh5WebView);
        }
        // A credential means a new payment request; otherwise the intent is treated as a channel
        // callback.
        if (credential != null) {   //请求支付
            if (!Arrays.asList(channelList).contains(channel)) {  //判断传递了合法的渠道.
                setPayResult("fail", "invalid_charge_no_such_channel");
                return;
            }
            initPay(credential);
        } else {
            if (wxPayHandler != null) { //当无credential且wxPayHandler不为空的情况下，走微信支付回调
                wxPayHandler.handleIntent(intent);
            } else if (qPayHandler != null) {   //当无credential且qPayHandler不为空的情况下，走QQ支付回调
                qPayHandler.handleIntent(intent);
            }
        }
    }

    /**
     * Enables JavaScript and routes navigation: weixin pay URLs go to the system as ACTION_VIEW,
     * and every other URL reloads in the same view with getRequestHeader. The view stays
     * invisible, so the user never sees these intermediate pages.
     */
    private void initWebView(WebView wxh5WebView) {
        WebSettings settings = wxh5WebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        wxh5WebView.setWebChromeClient(new WebChromeClient());
        wxh5WebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://wap/pay?")) { //如果是微信支付Scheme，发送支付数据
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    // onResume reads this flag when the user comes back from the wallet; it
                    // finishes without calling setPayResult, so no pay_result extra is sent.
                    sendIntentForWxH5 = true;
                    return true;
                } else { //其它链接在WebView中加载
                    view.loadUrl(url, getRequestHeader());
                    return true;
                }
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();  //证书错误时不继续加载
            }
        });
        wxh5WebView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sendIntentForWxH5 && "wxh5".equals(channel)) {
            finish(); //从唤起的微信支付返回后关闭页面
        }
    }

    /**
     * Builds a new empty map on each call, so loadUrl adds no extra headers.
     */
    private Map<String, String> getRequestHeader() {
        Map<String, String> extraHeaders = new HashMap<>();
        return extraHeaders;
    }

    /**
     * checkChannel needs both the credential key and channel to match, so at most one channel
     * branch runs. For example, channel "wx" with a credential holding only "alipay" falls through
     * to invalid_credential. JSONExceptions thrown by startWXPay or startQPay are also reported as
     * invalid_credential.
     */
    private void initPay(JSONObject credential) {
        try {
            if (checkChannel(credential, "alipay", channel)) {
                startAliPay(credential);
            } else if (checkChannel(credential, "wx", channel)) {
                startWXPay(credential);
            } else if (checkChannel(credential, "qpay", channel)) {
                startQPay(credential);
            } else if (isWxH5(credential)) {
                String wxH5Url = credential.getString("wx_mweb_url");
                wxh5WebView.loadUrl(wxH5Url, getRequestHeader());
            } else {
                setPayResult("fail", "invalid_credential");
            }
        } catch (JSONException e) {
            setPayResult("fail", "invalid_credential");
        }
    }

    /**
     * Returns true only when the credential has "wx_mweb_url" and the channel is "wxh5".
     */
    private boolean isWxH5(JSONObject credential) {
        try {
            if (!credential.has("wx_mweb_url") || null == credential.getString("wx_mweb_url") || !"wxh5".equals(channel)) {
                return false;
            } else {
                return true;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            return false;
        }
    }


    /**
     * The handler is stored before the checks so onNewIntent can route the wallet's return intent
     * to it. A missing QQ app is reported as "invalid" and an unsupported API as "fail". The appId
     * key here is camel-case.
     */
    private void startQPay(JSONObject credential) throws JSONException {
        JSONObject qpay = credential.getJSONObject("qpay");
        String appid = qpay.getString("appId");
        qPayHandler = new QPayHandler(this, appid);
        if (!qPayHandler.isMobileQQInstalled()) {
            setPayResult("invalid", "qq_app_not_installed");
        } else if (qPayHandler.isMobileQQSupportApi()) {
            qPayHandler.pay(qpay);
        } else {
            setPayResult("fail", "qq_app_not_support");
        }
    }

    /**
     * Works like startQPay, but it reads "appid" in lower case from the "wx" object.
     */
    private void startWXPay(JSONObject credential) throws JSONException {
        JSONObject wx = credential.getJSONObject("wx");
        String appId = wx.getString("appid");
        wxPayHandler = new WXPayPay(this, appId);
        if (!wxPayHandler.isWXAppInstalled()) {
            setPayResult("invalid", "wx_app_not_installed");
        } else if (wxPayHandler.isWXAppSupportAPI()) {
            wxPayHandler.pay(wx);
        } else {
            setPayResult("fail", "wx_app_not_support");
        }
    }

    /**
     * Catches its own JSONException, so initPay's catch never runs for Alipay; AliPay reports the
     * outcome later through setPayResult.
     */
    private void startAliPay(JSONObject credential) {
        try {
            JSONObject aliPayCredential = credential.getJSONObject("alipay");
            String orderInfo = aliPayCredential.getString("orderInfo");
            new AliPay(this, orderInfo).pay();
        } catch (JSONException e) {
            e.printStackTrace();
            setPayResult("fail", "invalid_credential");
        }
    }

    /**
     * WeChat is checked first, and setIntent makes getIntent return the callback intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (wxPayHandler != null) {
            setIntent(intent);
            wxPayHandler.handleIntent(intent);  //这里是处理微信回调方法
        } else if (qPayHandler != null) {
            setIntent(intent);
            qPayHandler.handleIntent(intent);
        }
    }

    /**
     * The channel node is also rejected when its string form is empty. For example, {"wx":{}} with
     * channel "wx" gives getString "{}" and returns false.
     */
    private boolean checkChannel(JSONObject json, String channelKey, String channel) {   //在这里强制验证了Charge的credential内容的合法性，防止非法数据的流入.
        try {
            if (json.has(channelKey) && channelKey.equals(channel) && !json.getString(channelKey).equals("[]") &&
                    !json.getString(channelKey).equals("{}")) { //验证渠道节点存在且不为空
                return true;
            } else {
                return false;
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * These overloads default errMsg and extraMsg to empty strings.
     */
    public void setPayResult(String status) { //status取值： success，fail，invalid，cancel，unKown
        setPayResult(status, "");
    }

    public void setPayResult(String status, String errMsg) {
        setPayResult(status, errMsg, "");
    }

    /**
     * The result code is always RESULT_OK; callers must read pay_result for the outcome.
     */
    public void setPayResult(String status, String errMsg, String extraMsg) {   //返回status,errMsg,extraMsg三个参数
        Intent intent = new Intent();
        intent.putExtra("pay_result", status);
        intent.putExtra("error_msg", errMsg);
        intent.putExtra("extra_msg", extraMsg);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only 0 and -2 have their own status. Any other code, such as -1, gives fail with extra
     * "wx_err_code:-1".
     */
    public void onWxPayResp(int errCode) {
        if (errCode == 0) { //成功
            setPayResult("success");
        } else if (errCode == -2) { //取消
            setPayResult("cancel", "user_cancelled");
        } else {    //失败
            setPayResult("fail", "channel_returns_fail", "wx_err_code:" + errCode);
        }
    }

    /**
     * retMsg is the summary string built by QPayHandler.onOpenResponse, and only retCode -1 counts
     * as a cancel.
     */
    public void onQPayResp(boolean isSuccess, String retMsg, int retCode) {
        if (isSuccess) {    //成功
            setPayResult("success");
        } else {    //失败
            if (retCode == -1) {    //取消
                setPayResult("cancel", retMsg);
            } else {
                setPayResult("fail", retMsg);
            }
        }
    }

}
