package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

/** Stand-in for QQ's pay response (see api.OpenApiFactory). retCode 0 is a success. */
public class PayResponse extends BaseResponse {
    public String apiName;
    public String serialNumber;
    public int retCode;
    public String retMsg;
    public String openId;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
