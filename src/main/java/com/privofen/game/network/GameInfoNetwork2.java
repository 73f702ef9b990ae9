/*
 * Reports a player's role state and battle results to the game service, each as a POST through
 * addRequestToQueueWithLongRetry, so they get a 30-second single-attempt timeout and the version
 * code from Utils. Replies are parsed only as BaseModel and passed to the handler under this
 * instance's requestTag.
 */
package com.privofen.game.network;

import android.content.Context;

import com.android.volley.Request;
import com.privofen.game.network.model.BaseModel;

import java.util.HashMap;
import java.util.Map;

public class GameInfoNetwork2 extends BaseNetwork2<BaseModel> {

    public GameInfoNetwork2(Context context, INetworkHandler callbackHandler, int requestTag) {
        super(context, callbackHandler, requestTag);
        this.initSuccessListener(BaseModel.class);
        this.initErrorListener();
    }

    public void postPlayerActivityToServer(String scene, String roleId, String roleName,
                                           long roleLevel, long roleExp, long zoneId, String zoneName, long balance, long vipLevel, String partyName) {
        Map<String, String> paramMap = new HashMap<>();
        // Each argument is stringified with "" +, so a null roleName or partyName is posted as the
        // text null and numbers as decimal strings, e.g. zoneId 3 becomes "3".
        paramMap.put("scene", "" + scene);
        paramMap.put("roleId", "" + roleId);
        paramMap.put("roleName", "" + roleName);
        paramMap.put("roleLevel", "" + roleLevel);
        paramMap.put("roleExp", "" + roleExp);
        paramMap.put("zoneId", "" + zoneId);
        paramMap.put("zoneName", "" + zoneName);
        paramMap.put("balance", "" + balance);
        paramMap.put("vipLevel", "" + vipLevel);
        paramMap.put("partyName", "" + partyName);
        String url = "https://api.game-service.example/g0.3/users/role";
        // Uses the longer-timeout path rather than addRequestToQueue, as does the battle call
        // below.
        this.addRequestToQueueWithLongRetry(Request.Method.POST, url, paramMap, mSuccessListener, mErrorListener);
    }

    public void postGameBattleInfoToServer(String roleId, long zoneId, String zoneName, String mode, String stage,
                                           String battleNo, String starNumber, boolean isSuccess, long exp, String gains) {
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("roleId", "" + roleId);
        paramMap.put("zoneId", "" + zoneId);
        paramMap.put("zoneName", "" + zoneName);
        paramMap.put("mode", "" + mode);
        paramMap.put("stage", "" + stage);
        paramMap.put("battleNo", "" + battleNo);
        paramMap.put("starNumber", "" + starNumber);
        // Posted as "true" or "false"; starNumber is already a String and is sent as given.
        paramMap.put("isSuccess", "" + isSuccess);
        paramMap.put("exp", "" + exp);
        paramMap.put("gains", "" + gains);

        String url = "https://api.game-service.example/g0.3/users/battle";
        this.addRequestToQueueWithLongRetry(Request.Method.POST, url, paramMap, mSuccessListener, mErrorListener);
    }
}
