/*
 * Drives the channel pay page directly: Pay.createPayment asks the host to start it for a result,
 * and start builds the page from that intent. Charges are written inline as JSON, and the page
 * answers by setting a result intent whose pay_result and error_msg extras the helper result joins
 * with a space. Tests cover a QQ reply arriving through onNewIntent, a wxh5 page loading its URL
 * in a WebView, charges rejected before any channel is called, and how WXPayPay turns WeChat
 * responses into results.
 */
package com.privofen.game.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.privofen.game.pay.wxpay.WXPayPay;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The pay page, started through Pay.createPayment with charges made here. */
@RunWith(RobolectricTestRunner.class)
public class PaymentChannelsTest {
    private final Activity game = Robolectric.setupActivity(Activity.class);

    /**
     * The charge is handed to the pay page in the started intent; the page is built and set up
     * from it here.
     */
    private ActivityController<PaymentActivity> start(String charge) {
        Pay.createPayment(game, charge);
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup();
    }

    private static String result(Activity page) {
        Intent data = shadowOf(page).getResultIntent();
        return data.getStringExtra("pay_result") + " " + data.getStringExtra("error_msg");
    }

    @Test
    public void qpayAnswersThroughOnNewIntent() {
        // Left without its closing brace; start appends "}}}" to close the qpay object, the
        // credential and the charge.
        String qpay = "{\"appId\":\"1101\",\"bargainorId\":\"b1\",\"nonce\":\"n1\",\"sign\":\"s1\",\"tokenId\":\"t1\","
                + "\"timeStamp\":1700000000";
        ActivityController<PaymentActivity> page = start("{\"order_no\":\"1\",\"channel\":\"qpay\",\"credential\":{\"qpay\":"
                + qpay + "}}}");
        // The page's started request is fed back as a new intent; with no reply data in it the
        // result is cancel.
        page.newIntent(shadowOf(page.get()).getNextStartedActivity());
        assertEquals("cancel", shadowOf(page.get()).getResultIntent().getStringExtra("pay_result"));

        // A request that lacks a field that QQ needs is not sent.
        page = start("{\"channel\":\"qpay\",\"credential\":{\"qpay\":" + qpay.replace("\"tokenId\":\"t1\",", "") + "}}}");
        assertEquals("fail qpay_args_error", result(page.get()));
    }

    @Test
    public void wxh5LoadsThePayPage() {
        PaymentActivity page = start("{\"channel\":\"wxh5\",\"credential\":{\"wx_mweb_url\":\"https://pay.example/h5?o=1\"}}").get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://pay.example/h5?o=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void badChargesFail() {
        // A missing credential, an unknown channel and an empty credential object each fail with
        // their own error_msg.
        assertEquals("fail invalid_charge_no_credential", result(start("{\"channel\":\"alipay\"}").get()));
        assertEquals("fail invalid_charge_no_such_channel",
                result(start("{\"channel\":\"bank\",\"credential\":{\"bank\":{\"a\":1}}}").get()));
        assertEquals("fail invalid_credential", result(start("{\"channel\":\"alipay\",\"credential\":{\"alipay\":{}}}").get()));
    }

    @Test
    public void wxPayResponsesMapToResults() {
        // This charge fails at once; the page then only serves as the place where WXPayPay sets
        // results, each onResp overwriting the last.
        PaymentActivity page = start("{\"channel\":\"alipay\"}").get();
        WXPayPay wx = new WXPayPay(page, "wx1");
        // Success leaves error_msg empty, hence the trailing space.
        String[] expected = {"success ", "cancel user_cancelled", "fail channel_returns_fail"};
        int[] codes = {0, -2, -1};
        for (int i = 0; i < codes.length; i++) {
            PayResp resp = new PayResp();
            resp.errCode = codes[i];
            wx.onResp(resp);
            assertEquals(expected[i], result(page));
        }
        // The last failure also records the raw WeChat code in extra_msg.
        assertEquals("wx_err_code:-1", shadowOf(page).getResultIntent().getStringExtra("extra_msg"));
        SendAuth.Resp other = new SendAuth.Resp();
        other.errCode = 0;
        // A response that is not a PayResp maps to failure even with errCode 0.
        wx.onResp(other);
        assertEquals("fail channel_returns_fail", result(page));
    }
}
