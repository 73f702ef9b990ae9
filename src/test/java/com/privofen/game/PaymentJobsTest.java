/*
 * Runs the example game's pay call through the SDK's payment page and each channel's pay page,
 * against a local GameService. Each test starts the service, publishes its root through the
 * game.service.root system property and opens the game; openPaymentPage then builds the payment
 * page from the intent the game asked to start. A channel click yields a pay-page intent, which
 * payAndHandBack runs until it finishes before feeding its result to the payment page. Outcomes
 * reach the test only through the listener, which appends one line per callback to events, and
 * tests wait on that list. The After method clears PayTask's static paid flag and stops the
 * service, so no test inherits a paid state.
 */
package com.privofen.game;

import static com.privofen.game.example.Screen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.alipay.sdk.app.PayTask;
import com.privofen.game.activity.PaymentActivity;
import com.privofen.game.callback.OnPayFinishedListener;
import com.privofen.game.entity.PayResult;
import com.privofen.game.example.ExampleGameActivity;
import com.privofen.game.example.Screen;
import com.privofen.game.util.Utils;
import com.privofen.game.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import gameservice.GameService;

/**
 * GameApi.pay from the example game: the SDK's payment page, the channel's pay page and the game
 * service stand-in. The test does the Android system's part: it starts each recorded activity and
 * hands its result back.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    private GameService service;
    private ExampleGameActivity game;
    /**
     * Tests compare the whole list's toString, e.g. "[fail cancel]", so any extra or missing
     * callback fails the assert; waitFor reads the list while callbacks may add to it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final OnPayFinishedListener listener = new OnPayFinishedListener() {
        public void onPaySuccess(PayResult result) {
            // Produces "success <status> <tradeNo> <moneyInCent> <orderId>", e.g. "success success
            // trade-1 1200 <order_no>" in the Alipay test.
            events.add("success " + result.getStatus() + " " + result.getTradeNo() + " " + result.getMoneyInCent()
                    + " " + result.getOrderId());
        }

        public void onPayFail(PayResult result) {
            events.add("fail " + result.getStatus());
        }
    };

    @Before
    public void startGame() throws Exception {
        service = new GameService(0);
        // Set before the game activity is built, so anything created during its setup already sees
        // this service's root.
        System.setProperty("game.service.root", service.root());
        game = Robolectric.setupActivity(ExampleGameActivity.class);
        // Runs work the game posted while starting, before any test taps a button.
        Screen.idle();
    }

    @After
    public void stop() {
        // PayTask's paid flag is static and outlives the test, so it is reset here.
        PayTask.setPaid(false);
        service.stop();
    }

    private PaymentActivity openPaymentPage() {
        // The 1200 passed here is the moneyInCent the success event later reports.
        game.gameApi.pay(game, "trade-1", "宝石", 600, 2, 1200, "none", listener);
        // pay only records a for-result start on the game; the test builds the payment page itself
        // from that intent.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    /** Taps a channel and returns the pay page that the charge asks the system to start. */
    private Intent choose(PaymentActivity page, String button) throws Exception {
        page.findViewById(Utils.getViewId(page, button)).performClick();
        // The charge is fetched before the pay page starts, so the click returns first; peek does
        // not consume the record, which the next line still reads.
        waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        return shadowOf(page).getNextStartedActivityForResult().intent;
    }

    private void payAndHandBack(PaymentActivity page, Intent payIntent, Class<? extends Activity> payPage) throws Exception {
        Activity pay = Robolectric.buildActivity(payPage, payIntent).setup().get();
        // The pay page sets its result and finishes by itself; reading the result code and intent
        // any earlier could see values not yet set.
        waitFor(pay::isFinishing);
        ShadowActivity shadowPay = shadowOf(pay);
        // Delivered to the payment page as if the system returned the pay page's result to it.
        shadowOf(page).receiveResult(payIntent, shadowPay.getResultCode(), shadowPay.getResultIntent());
    }

    private void back(PaymentActivity page) {
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void alipayUnpaidIsCancelled() throws Exception {
        PaymentActivity page = openPaymentPage();
        payAndHandBack(page, choose(page, "tv_payment_alipay"), com.privofen.game.pay.PaymentActivity.class);
        // An unpaid Alipay run only toasts a cancel; the listener is not told until back is
        // pressed.
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        back(page);
        waitFor(() -> !events.isEmpty());
        assertEquals("[fail cancel]", events.toString());
    }

    @Test
    public void alipayPaidOrderSucceeds() throws Exception {
        PaymentActivity page = openPaymentPage();
        Intent payIntent = choose(page, "tv_payment_alipay");
        String orderNo = new JSONObject(payIntent.getStringExtra("com.privofen.game.pay.PaymentActivity.CHARGE"))
                .getString("order_no");
        // Both the Alipay PayTask and the service must report the order paid for the run to end in
        // success.
        PayTask.setPaid(true);
        service.setPaid(orderNo);
        payAndHandBack(page, payIntent, com.privofen.game.pay.PaymentActivity.class);
        // Moves the main looper's clock 1.5 seconds ahead so work posted with a delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> !events.isEmpty());
        assertEquals("[success success trade-1 1200 " + orderNo + "]", events.toString());
    }

    @Test
    public void wechatWithoutTheAppFails() throws Exception {
        PaymentActivity page = openPaymentPage();
        Intent payIntent = choose(page, "tv_payment_wechat");
        assertEquals(WXPayEntryActivity.class.getName(), payIntent.getComponent().getClassName());
        payAndHandBack(page, payIntent, WXPayEntryActivity.class);
        // No WeChat client is present under Robolectric, so the pay page toasts that none was
        // found.
        assertEquals("未检测到微信客户端", ShadowToast.getTextOfLatestToast());
        back(page);
        waitFor(() -> !events.isEmpty());
        assertEquals("[fail cancel]", events.toString());
    }

    @Test
    public void resultPollingRetriesThreeTimesThenFails() {
        PaymentActivity page = openPaymentPage();
        // Three failed result calls with status 500 are retried and leave events empty; the fourth
        // ends the payment with a failure.
        for (int i = 0; i < 3; i++) {
            page.networkCallback(null, 500, 182);
        }
        Screen.idle();
        assertTrue(events.isEmpty());
        page.networkCallback(null, 500, 182);
        Screen.idle();
        assertEquals("[fail failure]", events.toString());
    }
}
