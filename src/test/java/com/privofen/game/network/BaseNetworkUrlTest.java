package com.privofen.game.network;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks how the network classes append their common query suffix to a request path; the url
 * fields are read directly, so the test sits in their package.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseNetworkUrlTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void suffixJoinsWithQuestionMarkOrAmpersand() {
        SmsNetwork2 sms = new SmsNetwork2(app, null, 1);
        sms.sendSmsCheckCodeForLogin("13800000001");
        // The path has no query, so the suffix starts with "?".
        assertEquals("https://api.game-service.example/g0.3/sms?versionCode=1.0.1&buildNumber=2016122900&appChannel=",
                sms.url);
        ChargeNetwork2 check = new ChargeNetwork2(app, null, 1);
        check.checkWxh5Charge("NO1");
        // The path already holds orderNo, so the suffix joins with "&".
        assertEquals("https://api.game-service.example/g0.3/chargewxh5check?orderNo=NO1&versionCode=1.0.1"
                + "&buildNumber=2016122900&appChannel=", check.url);
        GameInfoNetwork2 role = new GameInfoNetwork2(app, null, 1);
        role.postGameBattleInfoToServer("r", 1, "z", "m", "s", "b", "3", true, 1, "g");
        // The battle call gets a shorter suffix: versionCode=0 and no buildNumber.
        assertEquals("https://api.game-service.example/g0.3/users/battle?versionCode=0&appChannel=", role.url);
    }
}
