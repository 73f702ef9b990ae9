/*
 * Runs the Alipay SDK's blocking payV2 call on a new thread with the order string. It then posts
 * the result map through a Handler, which maps resultStatus to PaymentActivity.setPayResult. The
 * Handler is bound to the thread that constructs AliPay, which in PaymentActivity is the UI thread
 * during onCreate.
 */
package com.privofen.game.pay.alipay;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.privofen.game.pay.PaymentActivity;

import java.util.Map;

public class AliPay implements IAliPayHandler {
    /**
     * Tags the result message; RstHandler ignores any other what value.
     */
    private static final int SDK_PAY_FLAG = 1;

    private PaymentActivity activity;
    private String orderInfo;
    private Handler mHandler;

    public AliPay(PaymentActivity activity, String orderInfo) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        // The no-argument Handler constructor binds to the constructing thread's Looper, so
        // results are delivered there.
        this.mHandler = new RstHandler(activity);
    }

    /**
     * Returns at once; the payment finishes asynchronously.
     */
    public void pay() {
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private Runnable payRunnable = new Runnable() {
        public void run() {
            PayTask alipay = new PayTask(activity);
            // This call blocks until the payment flow ends.
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("pay", result.toString());
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    static class RstHandler extends Handler {
        PaymentActivity activity;

        RstHandler(PaymentActivity activity) {
            this.activity = activity;
        }

        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                @SuppressWarnings("unchecked")
                Map<String, String> rst = (Map<String, String>) msg.obj;
                try {
                    // "9000" gives success, "6001" gives cancel with extra "6001", and any other
                    // code, such as "4000", gives fail with that code. A missing or non-numeric
                    // status throws and reaches the catch below.
                    int resultStatus = Integer.valueOf(rst.get("resultStatus"));
                    if (resultStatus == 9000) {
                        activity.setPayResult("success");
                    } else {
                        if (resultStatus == 6001) {
                            activity.setPayResult("cancel", "user_cancelled", resultStatus + "");
                        } else {
                            activity.setPayResult("fail", "channel_returns_fail", resultStatus + "");
                        }
                    }
                } catch (Exception e) {
                    // The whole result map becomes the extra message.
                    activity.setPayResult("fail", "channel_returns_fail", rst.toString());
                }
            }
        }
    }
}
