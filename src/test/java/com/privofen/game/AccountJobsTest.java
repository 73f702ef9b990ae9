package com.privofen.game;

import static com.privofen.game.example.Screen.click;
import static com.privofen.game.example.Screen.type;
import static com.privofen.game.example.Screen.view;
import static com.privofen.game.example.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privofen.game.api.GameApi;
import com.privofen.game.common.PreferenceManager;
import com.privofen.game.entity.constant.UserLoginStatus;
import com.privofen.game.entity.impl.PlayerModel;
import com.privofen.game.example.ExampleGameActivity;
import com.privofen.game.example.Screen;
import com.privofen.game.network.model.JsonData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import gameservice.GameService;

/** The account jobs, from the example game's GameApi through the dialogs to the game service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String PHONE = "13800000001";
    private GameService service;
    private ExampleGameActivity game;
    private GameApi api;
    /**
     * A copy-on-write list, so listeners may add while the test thread reads without a
     * concurrent-modification failure.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void startGameAndAgree() throws Exception {
        service = new GameService(0);
        System.setProperty("game.service.root", service.root());
        // setupActivity runs onCreate; the idle after it lets the posted init and consent
        // callbacks run so gameApi is set and the privacy dialog is up.
        game = Robolectric.setupActivity(ExampleGameActivity.class);
        Screen.idle();
        // Read only after the idle, since gameApi is null until initComplete has run.
        api = game.gameApi;
        // Agreeing fires onAgree in the activity, which starts login and opens the login dialog.
        click("agree");
    }

    @After
    public void stopService() {
        // The system property stays set; the next test's setup overwrites it with its own service
        // root.
        service.stop();
    }

    private PlayerModel saved() {
        return PreferenceManager.getInstance(game).getUserInfo();
    }

    private boolean gameLogged(String text) {
        // True when any log line under the activity's tag contains the text, so partial lines such
        // as "account=... token=..." can be matched.
        return ShadowLog.getLogsForTag(ExampleGameActivity.TAG).stream().anyMatch(log -> log.msg.contains(text));
    }

    /**
     * setChecked(true) rather than a click, so a box that is already ticked is not toggled off.
     */
    private void tick() {
        ((CheckBox) view("allow_privacy")).setChecked(true);
    }

    private void submitCode(String source, String phone) throws Exception {
        // The code exists only once the service has handled the send request; waitFor keeps idling
        // the main looper meanwhile so the reply can arrive.
        waitFor(() -> service.smsCode(source, phone) != null);
        type("et_ver_code", service.smsCode(source, phone));
        click("submit");
    }

    private void loginByCode(String phone) throws Exception {
        type("et_phone", phone);
        tick();
        click("next");
        submitCode("login", phone);
        // Done only when the saved player's account is this phone, not when any player is saved,
        // since earlier state may still hold another one.
        waitFor(() -> saved() != null && phone.equals(saved().getAccount()));
    }

    private void loginAgain() {
        // Each login records "TYPE account", for example "NORMAL_LOGIN 13800000001", and the idle
        // lets the dialog or welcome screen appear.
        api.login((type, player) -> events.add(type + " " + player.getAccount()));
        Screen.idle();
    }

    private void logout() throws Exception {
        // Cleared first so a LOGOUT_SUCCESS left from an earlier logout cannot end the wait early.
        events.clear();
        api.logout(type -> events.add(type.name()));
        waitFor(() -> events.contains("LOGOUT_SUCCESS"));
    }

    private void typePasswords(String password, String again) {
        type("et_password", password);
        type("et_ver_password", again);
    }

    /**
     * Runs a blocking GameApi call on its own thread while the test thread keeps idling the main
     * looper, where replies are delivered; String.valueOf turns a null answer into "null".
     */
    private String offMainThread(Supplier<Object> call) throws Exception {
        final Object[] answer = new Object[1];
        Thread thread = new Thread(() -> answer[0] = call.get());
        thread.start();
        waitFor(() -> !thread.isAlive());
        return String.valueOf(answer[0]);
    }

    private Object field(String name) throws Exception {
        Field field = GameApi.class.getDeclaredField(name);
        field.setAccessible(true);
        // Reads a private GameApi field of the shared api by name, such as a lock or a stored
        // reply.
        return field.get(api);
    }

    /** As offMainThread, but GameApi's lock is held until the reply has set the result, so the reply comes before the wait. */
    private String replyFirst(String lock, String result, Predicate<Object> replied, Supplier<Object> call) throws Exception {
        final Object[] answer = new Object[1];
        Thread thread = new Thread(() -> answer[0] = call.get());
        // The wait ends only once the worker is BLOCKED on this lock and the reply has already
        // filled the result field; leaving the block then lets the call enter and find its answer
        // waiting.
        synchronized (field(lock)) {
            thread.start();
            waitFor(() -> {
                try {
                    return thread.getState() == Thread.State.BLOCKED && replied.test(field(result));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        }
        waitFor(() -> !thread.isAlive());
        return String.valueOf(answer[0]);
    }

    @Test
    public void loginByPhoneCode() throws Exception {
        type("et_phone", PHONE);
        tick();
        click("next");
        // back returns from the code step to phone entry, which the next assert checks is showing
        // again.
        click("back");
        assertTrue(view("et_phone").isShown());
        loginByCode(PHONE);
        waitFor(() -> gameLogged("onLoginFinished NORMAL_LOGIN"));
        // The token the game's listener received must equal the one that was saved.
        assertTrue(gameLogged("account=" + PHONE + " token=" + saved().getToken()));
    }

    @Test
    public void registerThenLoginByAccount() throws Exception {
        click("account_login");
        click("register");
        type("et_phone", PHONE);
        tick();
        click("next");
        typePasswords("secret1", "secret1");
        submitCode("register", PHONE);
        // Registration also signs the player in, so the game's own login listener fires and logs
        // the user.
        waitFor(() -> gameLogged("onLoginFinished NORMAL_LOGIN userId"));
        assertEquals(PHONE, saved().getAccount());

        logout();
        loginAgain();
        click("account_login");
        type("et_username", PHONE);
        type("et_password", "secret1");
        tick();
        click("submit");
        // The second login goes by account and password and reports through the test's own
        // listener.
        waitFor(() -> events.contains("NORMAL_LOGIN " + PHONE));
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        loginByCode(PHONE);
        logout();
        loginAgain();
        click("account_login");
        click("forget");
        type("et_phone", PHONE);
        click("next");
        typePasswords("newpass", "newpass");
        submitCode("resetpass", PHONE);
        waitFor(() -> events.contains("NORMAL_LOGIN " + PHONE));
        // The toast confirms the reset before the new password is tried.
        assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());
        logout();
        loginAgain();
        click("account_login");
        type("et_username", PHONE);
        type("et_password", "newpass");
        tick();
        click("submit");
        waitFor(() -> events.contains("NORMAL_LOGIN " + PHONE) && saved() != null);
    }

    @Test
    public void savedTokenWelcomesBackOrLeadsToLogin() throws Exception {
        loginByCode(PHONE);
        loginAgain();
        // A saved token makes login show a welcome-back screen with a switch-account link instead
        // of the login dialog.
        waitFor(() -> view("tv_switch_account") != null);
        assertEquals(PHONE, ((TextView) view("phone")).getText().toString());
        // The welcome screen finishes the login only after a delay: at 2.9 s nothing is reported,
        // and by 3.1 s exactly one NORMAL_LOGIN is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[NORMAL_LOGIN " + PHONE + "]", events.toString());

        loginAgain();
        waitFor(() -> view("tv_switch_account") != null);
        // Switching account drops the saved player and returns to phone entry.
        click("tv_switch_account");
        waitFor(() -> saved() == null);
        assertTrue(view("et_phone").isShown());
        Screen.dialog().dismiss();

        // A saved player whose token the service does not accept: token login fails, the saved
        // player is removed and the login dialog opens.
        PlayerModel refused = new PlayerModel("1", "x", "", "refused-token", 111);
        PreferenceManager.getInstance(game).saveUserInfo(refused);
        loginAgain();
        waitFor(() -> view("et_phone") != null);
        assertNull(saved());

        // An expired token answered with HTTP 200 and an error code leads to the login dialog too.
        Screen.dialog().dismiss();
        PreferenceManager.getInstance(game).saveUserInfo(refused);
        JsonData<Object> expired = new JsonData<>();
        expired.setCode(400);
        expired.setMessage("登录已过期");
        // The reply handler is called directly with HTTP status 200 and code 400, so no service
        // round trip is involved.
        api.new NetworkCallbackImpl().networkCallback(expired, 200, GameApi.NetworkCallbackImpl.REQUEST_LOGIN_BY_PERMANENT_TOKEN);
        assertTrue(view("et_phone").isShown());
        assertNull(saved());
    }

    @Test
    public void realNameCheckGivesTheBirthday() throws Exception {
        loginByCode(PHONE);
        // The player has no birthday until the real-name check succeeds.
        assertNull(saved().getBirthday());
        click("next");
        type("et_name", "张三");
        type("et_id_code", "11010519900307123X");
        click("submit");
        // The ID number holds 19900307 at positions 7 to 14, and the birthday comes back as
        // 1990-03-07 both in saved state and from getCurrentPlayerInfo.
        waitFor(() -> "1990-03-07".equals(saved().getBirthday()));
        assertEquals("1990-03-07", api.getCurrentPlayerInfo().getBirthday());
    }

    @Test
    public void forbiddenAccountIsShownAndCleared() throws Exception {
        loginByCode(PHONE);
        // Forbidding after login means the next token login meets the refusal.
        service.forbid(PHONE);
        loginAgain();
        waitFor(() -> view("message") != null);
        assertEquals("该账号已被封禁，如有疑问请联系客服", ((TextView) view("message")).getText().toString());
        // Confirming the message clears the saved player and closes the message dialog.
        click("submit");
        assertNull(saved());
        assertNull(view("message"));
    }

    @Test
    public void isUserLoggedInFollowsTheToken() throws Exception {
        loginByCode(PHONE);
        api.isUserLoggedIn(loggedIn -> events.add("checked " + loggedIn));
        waitFor(() -> events.contains("checked true"));
        assertEquals(PHONE, api.getCurrentPlayerInfo().getAccount());
        logout();
        api.isUserLoggedIn(loggedIn -> events.add("checked " + loggedIn));
        // Checked without waiting: after logout the answer false must come back at once, and the
        // current player is gone.
        assertTrue(events.contains("checked false"));
        assertNull(api.getCurrentPlayerInfo());
    }

    @Test
    public void logoutAndExit() throws Exception {
        final int[] exits = new int[2];
        GameApi.ExitCallback exitCallback = new GameApi.ExitCallback() {
            public void onRoleExit() {
                exits[0]++;
            }

            public void onGameExit() {
                exits[1]++;
            }
        };
        api.addExitGameListener(exitCallback);
        loginByCode(PHONE);
        logout();
        assertNull(saved());
        // The logout fires onRoleExit once on the listener added through addExitGameListener.
        assertEquals(1, exits[0]);

        // exit with true reports a game exit; with false and a saved player it reports a role exit
        // and clears that player.
        api.exit(game, exitCallback, true);
        assertEquals(1, exits[1]);
        PreferenceManager.getInstance(game).saveUserInfo(new PlayerModel("1", "x", "", "t", 111));
        api.exit(game, exitCallback, false);
        assertEquals(2, exits[0]);
        assertNull(saved());
    }

    @Test
    public void tokensOffTheMainThread() throws Exception {
        loginByCode(PHONE);
        String userId = saved().getUserId();
        // getToken blocks for its reply, so it runs off the test thread; the new token differs
        // from the one saved at login.
        String token = offMainThread(() -> api.getToken(Long.parseLong(userId)));
        assertNotEquals(saved().getToken(), token);
        assertEquals("true", offMainThread(() -> api.verifyToken(userId, token)));
        // verifyToken answers "true" for the fresh token and "false" for one the service never
        // issued.
        assertEquals("false", offMainThread(() -> api.verifyToken(userId, "unknown-token")));

        // A reply handled before the caller waits still reaches it.
        String again = replyFirst("mGenTokenLock", "mGeneratedToken", value -> value != null && !token.equals(value),
                () -> api.getToken(Long.parseLong(userId)));
        assertNotEquals(token, again);
        assertEquals("true", replyFirst("mVerifyLock", "mVerifyTokenStatus", UserLoginStatus.ALREADY_LOGIN::equals,
                () -> api.verifyToken(userId, again)));

        // A forbidden account's token calls end with the service's 408 and fail.
        service.forbid(PHONE);
        // After forbidding, getToken answers "" and verifyToken "false".
        assertEquals("", offMainThread(() -> api.getToken(Long.parseLong(userId))));
        assertEquals("false", offMainThread(() -> api.verifyToken(userId, again)));
    }

    @Test
    public void roleAndBattleReportsReachTheService() throws Exception {
        api.setLogEnabled(true);
        api.postGameInfo("s1", "r1", "hero", 10, 2, 300, "春节活动", 1000, 2000, "extra");
        waitFor(() -> service.reports("role").size() == 1);
        Map<String, String> role = service.reports("role").get(0);
        // Only these fields are checked; the arguments 2, 1000 and 2000 are passed but not
        // compared.
        assertEquals("s1 r1 hero 10 300 春节活动 extra", role.get("scene") + " " + role.get("roleId") + " "
                + role.get("roleName") + " " + role.get("roleLevel") + " " + role.get("zoneId") + " "
                + role.get("zoneName") + " " + role.get("partyName"));
        waitFor(() -> "事件上传成功!".equals(ShadowToast.getTextOfLatestToast()));

        api.postGameBattleInfo("b1", 5, "p1", "me", "e1", "foe", "win", true, 60, "gold");
        waitFor(() -> service.reports("battle").size() == 1);
        Map<String, String> battle = service.reports("battle").get(0);
        // Only these six fields are checked; the opponent and result arguments are passed but not
        // compared.
        assertEquals("b1 5 p1 true 60 gold", battle.get("roleId") + " " + battle.get("zoneId") + " "
                + battle.get("zoneName") + " " + battle.get("isSuccess") + " " + battle.get("exp") + " "
                + battle.get("gains"));
        waitFor(() -> "战斗记录上传成功!".equals(ShadowToast.getTextOfLatestToast()));
    }
    /**
     * Clicks, then compares the latest toast, so each step must stop at exactly one expected
     * problem.
     */
    private void expectToast(String idName, String toast) {
        click(idName);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogChecksStopAtTheFirstProblem() throws Exception {
        type("et_phone", "12345");
        // The terms box is checked before the phone number's format.
        expectToast("next", "您还未同意我们的条款");
        tick();
        expectToast("next", "请输入正确的手机号");

        click("account_login");
        tick();
        expectToast("submit", "请输入用户名");
        type("et_username", PHONE);
        expectToast("submit", "请输入密码");

        click("register");
        type("et_phone", PHONE);
        tick();
        click("next");
        expectToast("submit", "请输入验证码");
        type("et_ver_code", "123456");
        expectToast("submit", "请输入密码");
        typePasswords("secret1", "");
        expectToast("submit", "请再次输入密码");
        typePasswords("secret1", "secret2");
        expectToast("submit", "两次输入的密码不一致");

        // login(null) reopens the login dialog; a null listener is accepted.
        api.login(null);
        Screen.idle();
        loginByCode(PHONE);
        click("next");
        type("et_name", "张三");
        type("et_id_code", "11010519900307123");
        // A 17-character ID number is rejected by the dialog before anything is sent.
        expectToast("submit", "请输入正确的身份证号");
    }

    @Test
    public void networkReplyChecksToastTheirMessages() {
        GameApi.NetworkCallbackImpl callback = api.new NetworkCallbackImpl();
        int tag = GameApi.NetworkCallbackImpl.REQUEST_SEND_SMS_LOGIN;
        // Each HTTP status maps to its own toast, and status 0 gets the network toast.
        int[] statuses = {403, 409, 500, 0};
        String[] toasts = {"当前帐号未登录", "数据解析出了点问题", "服务器出了点问题，请稍后再试", "网络状况不太好，请稍后再试"};
        for (int i = 0; i < statuses.length; i++) {
            callback.networkCallback(new JsonData<Object>(), statuses[i], tag);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        JsonData<Object> refused = new JsonData<>();
        refused.setCode(400);
        refused.setMessage("验证码错误");
        // HTTP 200 with code 400 shows the service's own message; the same reply with code 200
        // shows the SMS-sent toast.
        callback.networkCallback(refused, 200, tag);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        refused.setCode(200);
        callback.networkCallback(refused, 200, tag);
        assertEquals("短信已发送", ShadowToast.getTextOfLatestToast());
    }
}
