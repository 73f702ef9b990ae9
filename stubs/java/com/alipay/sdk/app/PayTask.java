package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Alipay's PayTask, whose SDK no registry here serves. It is a billing stand-in: it
 * answers unpaid (resultStatus 6001, the user cancelled) unless a test's own call to setPaid
 * says the order was paid (9000).
 */
public class PayTask {
    private static boolean sPaid = false;

    public PayTask(Activity activity) {
    }

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", sPaid ? "9000" : "6001");
        result.put("memo", sPaid ? "" : "用户取消");
        result.put("result", sPaid ? orderInfo : "");
        return result;
    }
}
