package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

/** Stand-in for QQ's open-pay API (see OpenApiFactory). */
public interface IOpenApi {
    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String apiName);

    boolean handleIntent(Intent intent, IOpenApiListener listener);

    boolean execApi(PayApi api);
}
