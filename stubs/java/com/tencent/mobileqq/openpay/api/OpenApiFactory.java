package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

/**
 * Stand-in for QQ's open-pay SDK, which no registry here serves. It reports QQ present and the pay
 * API supported, so the SDK's own code runs. execApi plays QQ's part: it checks the request and
 * answers by starting the calling activity again with the response in the intent, as QQ returns
 * through the callback scheme. It is a billing stand-in: the answer is unpaid (retCode -1) unless
 * a test's own call to setPaid says the order was paid.
 */
public class OpenApiFactory {
    private static boolean sPaid = false;

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static IOpenApi getInstance(final Context context, final String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                return true;
            }

            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                return "pay".equals(apiName);
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || !intent.hasExtra("qpay_ret_code")) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.apiName = intent.getStringExtra("qpay_api_name");
                response.serialNumber = intent.getStringExtra("qpay_serial_number");
                response.retCode = intent.getIntExtra("qpay_ret_code", -10);
                response.retMsg = intent.getStringExtra("qpay_ret_msg");
                response.openId = intent.getStringExtra("qpay_open_id");
                listener.onOpenResponse(response);
                return true;
            }

            @Override
            public boolean execApi(PayApi api) {
                if (!api.checkParams() || !appId.equals(api.appId)) {
                    return false;
                }
                Intent intent = new Intent(context, context.getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("qpay_api_name", "pay");
                intent.putExtra("qpay_serial_number", api.serialNumber);
                intent.putExtra("qpay_ret_code", sPaid ? 0 : -1);
                intent.putExtra("qpay_ret_msg", sPaid ? "" : "用户取消");
                intent.putExtra("qpay_open_id", "");
                context.startActivity(intent);
                return true;
            }
        };
    }
}
