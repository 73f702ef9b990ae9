/*
 * Hooks a host game to the SDK as a chain of callbacks. Builder.create reports back through
 * InitListener, and only inside initComplete is the api stored, then init and onCreate called and
 * consent requested. Login starts from the consent callback. Each step runs from the one before
 * it, so nothing here uses gameApi before it is set.
 */
package com.privofen.game.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.privofen.game.api.GameApi;
import com.privofen.game.callback.OnLoginFinishedListener;
import com.privofen.game.callback.PrivacyAgreeListener;
import com.privofen.game.entity.Player;
import com.privofen.game.entity.constant.LoginFinishType;

/**
 * The host's part of a game: it creates GameApi, asks for privacy consent, then logs in, and logs
 * what the SDK hands back.
 */
public class ExampleGameActivity extends Activity {
    public static final String TAG = "ExampleGame";
    /**
     * Public and null until initComplete runs; tests read it straight after setupActivity and an
     * idle of the main looper.
     */
    public GameApi gameApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GameApi.Builder(this, 10001, "example-secret").create(new GameApi.Builder.InitListener() {
            @Override
            public void initComplete(GameApi api) {
                gameApi = api;
                gameApi.init(ExampleGameActivity.this, "示例游戏");
                gameApi.onCreate(ExampleGameActivity.this);
                // agreePrivacy hands control back through onAgree, so login is never asked for
                // before consent.
                gameApi.agreePrivacy(new PrivacyAgreeListener() {
                    @Override
                    public void onAgree() {
                        Log.i(TAG, "privacy agreed");
                        gameApi.login(new OnLoginFinishedListener() {
                            @Override
                            public void onLoginFinished(LoginFinishType type, Player player) {
                                Log.i(TAG, "onLoginFinished " + type + " userId=" + player.getUserId()
                                        + " account=" + player.getAccount() + " token=" + player.getToken());
                            }
                        });
                    }
                });
            }

            @Override
            public void initError(String errorMsg) {
                Log.e(TAG, "initError " + errorMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // gameApi is still null if init failed or never reported back, so the SDK's onDestroy is
        // only called when init completed.
        if (gameApi != null) {
            gameApi.onDestroy(this);
        }
        super.onDestroy();
    }
}
