package com.privofen.game.example;

import static com.privofen.game.example.Screen.click;
import static com.privofen.game.example.Screen.shown;
import static com.privofen.game.example.Screen.type;
import static com.privofen.game.example.Screen.waitFor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import gameservice.GameService;

/**
 * The start: runs the game service stand-in and the example game under Robolectric, and plays a
 * player who agrees to the privacy terms and logs in by phone and SMS code. It prints each screen
 * and what the game's listeners receive. Run: mvn -B test -Dtest=ExampleGameStart
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameStart {
    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        GameService service = new GameService(0);
        System.setProperty("game.service.root", service.root());
        Robolectric.setupActivity(ExampleGameActivity.class);
        Screen.idle();
        System.out.println("== shown:\n" + shown());
        click("agree");
        System.out.println("== shown:\n" + shown());
        String phone = "13800138000";
        type("et_phone", phone);
        click("allow_privacy");
        click("next");
        waitFor(() -> service.smsCode("login", phone) != null);
        System.out.println("== shown:\n" + shown());
        type("et_ver_code", service.smsCode("login", phone));
        click("submit");
        waitFor(() -> ShadowLog.getLogsForTag(ExampleGameActivity.TAG).size() > 1);
        System.out.println("== shown:\n" + shown());
        service.stop();
    }
}
