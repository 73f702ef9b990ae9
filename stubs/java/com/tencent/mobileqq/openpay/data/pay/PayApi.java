package com.tencent.mobileqq.openpay.data.pay;

/** Stand-in for QQ's pay request (see api.OpenApiFactory). pubAcc and pubAccHint may be empty. */
public class PayApi {
    public String serialNumber;
    public String callbackScheme;
    public String pubAcc;
    public String pubAccHint;
    public long timeStamp;
    public String sigType;
    public String bargainorId;
    public String appId;
    public String nonce;
    public String sig;
    public String tokenId;

    public boolean checkParams() {
        String[] required = {serialNumber, callbackScheme, sigType, bargainorId, appId, nonce, sig, tokenId};
        for (String value : required) {
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return timeStamp > 0;
    }
}
