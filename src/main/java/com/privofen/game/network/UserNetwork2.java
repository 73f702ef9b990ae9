/*
 * Turns each account action into a form map and posts it to a path under USERS_URL through
 * BaseNetwork2's queue. The constructor hands the handler and request tag to BaseNetwork2 and sets
 * up both listeners, which post then passes on with every request. Each public method only queues
 * one POST and returns at once; no method waits for or returns the reply.
 */
package com.privofen.game.network;

import android.content.Context;

import com.android.volley.Request;
import com.privofen.game.network.model.ListJsonDataModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in, registration, tokens and the real-name check. Every reply is parsed as
 * ListJsonDataModel, with the user at userList[0]. Calls without an account or token (logout,
 * generateToken, verifyId) act on the session that the service's cookie keeps.
 */
public class UserNetwork2 extends BaseNetwork2<ListJsonDataModel> {
    /**
     * Every path is appended to this root, for example "login/sms" becomes .../users/login/sms;
     * VolleySingleton may swap the host part when the game.service.root property is set.
     */
    private static final String USERS_URL = "https://api.game-service.example/g0.3/users/";

    public UserNetwork2(Context context, INetworkHandler callbackHandler, int requestTag) {
        super(context, callbackHandler, requestTag);
        // Both listeners are created here, before any request method can run, so post always has
        // non-null listeners to hand to the queue.
        this.initSuccessListener(ListJsonDataModel.class);
        this.initErrorListener();
    }

    private void post(String path, Map<String, String> paramMap) {
        this.addRequestToQueue(Request.Method.POST, USERS_URL + path, paramMap, mSuccessListener, mErrorListener);
    }

    public void loginByPermanentToken(String token) {
        Map<String, String> paramMap = new HashMap<>();
        // "" + token turns a null token into the text "null" rather than a null form value;
        // Utils.isNull treats that text as empty.
        paramMap.put("token", "" + token);
        post("token/login", paramMap);
    }

    public void loginByAccount(String account, String password) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("account", account);
        paramMap.put("password", password);
        post("login", paramMap);
    }

    public void loginByVerCode(String account, String verCode) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("account", account);
        paramMap.put("verCode", verCode);
        post("login/sms", paramMap);
    }

    public void registerByPhone(String account, String phone, String password, String verCode, String gameName) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("account", account);
        paramMap.put("mobile", phone);
        paramMap.put("password", password);
        paramMap.put("verCode", verCode);
        // gameName gets the same treatment, so a null name is sent as "null", while account,
        // mobile, password and verCode go in as they are, null included.
        paramMap.put("gameName", "" + gameName);
        post("register", paramMap);
    }

    public void logout() {
        // An empty map rather than null is passed, so the request goes out with no form fields at
        // all.
        post("logout", new HashMap<String, String>());
    }

    public void generateToken(long userId) {
        Map<String, String> paramMap = new HashMap<>();
        // The long is sent as its decimal text, for example userId 111 becomes "111".
        paramMap.put("userId", "" + userId);
        post("token", paramMap);
    }

    public void forgetPassword(String phone, String password, String verCode) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("mobile", phone);
        paramMap.put("password", password);
        paramMap.put("verCode", verCode);
        // Resetting a password goes by mobile and SMS code only; no account or old password is
        // sent.
        post("password", paramMap);
    }

    public void verifyToken(String token) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("token", "" + token);
        post("token/verify", paramMap);
    }

    public void verifyId(String realName, String idCard) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("realName", realName);
        paramMap.put("idCard", idCard);
        post("realname", paramMap);
    }
}
