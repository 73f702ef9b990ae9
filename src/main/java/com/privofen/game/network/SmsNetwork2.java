/*
 * Requests SMS check codes for a mobile number by posting it with a source value to the sms
 * endpoint, with replies parsed as BaseModel and reported under this instance's requestTag. Three
 * helpers fix the source to login, register or resetpass; getSmsCheckCode takes any source, the
 * only way the bind-phone values can be sent from here. All share addRequestToQueue's 15-second,
 * single-attempt policy.
 */
package com.privofen.game.network;

import android.content.Context;

import com.android.volley.Request;
import com.privofen.game.network.model.BaseModel;

import java.util.HashMap;
import java.util.Map;

public class SmsNetwork2 extends BaseNetwork2<BaseModel> {

    /**
     * These are the values the server receives as source.
     */
    public static final String SMS_SOURCE_LOGIN = "login";
    public static final String SMS_SOURCE_REGISTER = "register";
    public static final String SMS_SOURCE_RESET_PASSWORD = "resetpass";
    public static final String SMS_SOURCE_BIND_PHONE = "bindphone";
    public static final String SMS_SOURCE_REGISTER_BIND_PHONE = "registbindphone";

    public SmsNetwork2(Context context, INetworkHandler callbackHandler, int requestTag) {
        super(context, callbackHandler, requestTag);
        this.initSuccessListener(BaseModel.class);
        this.initErrorListener();
    }

    public void sendSmsCheckCodeForLogin(String mobile) {
        Map<String, String> paramMap = new HashMap<>();
        // mobile is sent as given, with no format or null check.
        paramMap.put("mobile", mobile);
        paramMap.put("source", SMS_SOURCE_LOGIN);
        String url = "https://api.game-service.example/g0.3/sms";
        this.addRequestToQueue(Request.Method.POST, url, paramMap, mSuccessListener, mErrorListener);
    }

    public void sendSmsCheckCodeForRegister(String mobile) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("mobile", mobile);
        paramMap.put("source", SMS_SOURCE_REGISTER);
        String url = "https://api.game-service.example/g0.3/sms";
        this.addRequestToQueue(Request.Method.POST, url, paramMap, mSuccessListener, mErrorListener);
    }


    public void sendSmsCheckCodeForForgetPassword(String mobile) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("mobile", mobile);
        paramMap.put("source", SMS_SOURCE_RESET_PASSWORD);
        String url = "https://api.game-service.example/g0.3/sms";
        this.addRequestToQueue(Request.Method.POST, url, paramMap, mSuccessListener, mErrorListener);
    }

    public void getSmsCheckCode(String mobile, String source) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("mobile", mobile);
        // A null source is left out of the form rather than sent, unlike the fixed-source helpers,
        // which always include one.
        if (source != null) {
            paramMap.put("source", source);
        }
        String url = "https://api.game-service.example/g0.3/sms";
        this.addRequestToQueue(Request.Method.POST, url, paramMap, mSuccessListener, mErrorListener);
    }
}
