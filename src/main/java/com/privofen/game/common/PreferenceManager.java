package com.privofen.game.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.privofen.game.entity.impl.PlayerModel;
import com.privofen.game.util.JsonUtils;

/**
 * The SDK's saved state: privacy consent, the signed-in player (as JSON), the last mobile and
 * password.
 */
public class PreferenceManager {
    private static final String KEY_AGREE_PRIVACY = "agree_privacy";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_USER_MOBILE = "user_mobile";
    private static final String KEY_PWD = "user_pwd";
    private final SharedPreferences preferences;

    private PreferenceManager(Context context) {
        preferences = context.getSharedPreferences("privofen_game", Context.MODE_PRIVATE);
    }

    /** Android keeps one SharedPreferences per name, so this wrapper holds no state of its own. */
    public static PreferenceManager getInstance(Context context) {
        return new PreferenceManager(context);
    }

    public boolean isAgreePrivacy() {
        return preferences.getBoolean(KEY_AGREE_PRIVACY, false);
    }

    public void setAgreePrivacy(boolean agree) {
        preferences.edit().putBoolean(KEY_AGREE_PRIVACY, agree).apply();
    }

    public void saveUserInfo(PlayerModel user) {
        preferences.edit().putString(KEY_USER_INFO, JsonUtils.convert2Json(user)).apply();
    }

    public PlayerModel getUserInfo() {
        String json = preferences.getString(KEY_USER_INFO, null);
        return json == null ? null : JsonUtils.<PlayerModel>parseJson(json, PlayerModel.class);
    }

    public void saveUserMobile(String mobile) {
        preferences.edit().putString(KEY_USER_MOBILE, mobile).apply();
    }

    public String getUserMobile() {
        return preferences.getString(KEY_USER_MOBILE, null);
    }

    public void savePWD(String password) {
        preferences.edit().putString(KEY_PWD, password).apply();
    }

    /** Forgets the signed-in player and password; the consent and the last mobile stay. */
    public void clearUserPreference() {
        preferences.edit().remove(KEY_USER_INFO).remove(KEY_PWD).apply();
    }
}
