package com.tencent.mobileqq.openpay.data.base;

/** Stand-in for QQ's open-pay response base type (see api.OpenApiFactory). */
public class BaseResponse {
}
