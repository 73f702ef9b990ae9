/*
 * Starts a payment from a charge JSON string and returns through the caller's onActivityResult. A
 * charge whose "channel" is "wx" opens the app's own wxapi.WXPayEntryActivity. Any other charge,
 * including one that is not valid JSON, opens PaymentActivity. Both launches carry the raw charge
 * under the same extra key and use REQUEST_CODE_PAYMENT.
 */
package com.privofen.game.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay {
    /**
     * The caller should match this request code in onActivityResult for both launch paths.
     */
    public final static int REQUEST_CODE_PAYMENT = 1011;

    public static void createPayment(Activity activity, String charge) {
        try {
            JSONObject obj = new JSONObject(charge);  //将json字符串转成对象，检查是否为微信支付，若微信请直接使用微信的支付Activity。
            String channel = obj.optString("channel");
            if ("wx".equals(channel)) {
                String packageName = activity.getPackageName();
                Intent intent = new Intent();
                // The class name is built from the running app's package, so package "a.b" gives
                // "a.b.wxapi.WXPayEntryActivity".
                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                intent.putExtra("com.privofen.game.pay.PaymentActivity.CHARGE", charge);
                activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                return;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (ActivityNotFoundException ae) {
            ae.printStackTrace();
            // This returns without falling back to PaymentActivity, so the caller receives no
            // payment result.
            Log.e("pay", "请检查AndroidManifest.xml中是否注册了 包名.wxapi.WXPayEntryActivity的类");
            return;
        }
        // Reached for every non-"wx" channel and after a JSON parse failure.
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("com.privofen.game.pay.PaymentActivity.CHARGE", charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

}
