package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

/** Stand-in for QQ's open-pay listener (see OpenApiFactory). */
public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
