package com.privofen.game.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;

import com.privofen.game.pay.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * Feeds AliPay's result handler maps as Alipay would return them and checks the pay_result,
 * error_msg and extra_msg extras it sets on a pay page built from an empty intent.
 */
@RunWith(RobolectricTestRunner.class)
public class AliPayResultTest {
    @Test
    public void resultStatusMapsToPayResult() {
        PaymentActivity page = Robolectric.buildActivity(PaymentActivity.class, new Intent()).setup().get();
        // The handler is called directly, so no looper is involved.
        AliPay.RstHandler handler = new AliPay.RstHandler(page);
        // 9000 gives success with empty messages, 6001 a cancel and 4000 a failure, each with the
        // code as extra_msg; a map without resultStatus fails with the map's text "{}" as
        // extra_msg.
        String[][] cases = {{"9000", "success  "}, {"6001", "cancel user_cancelled 6001"},
                {"4000", "fail channel_returns_fail 4000"}, {null, "fail channel_returns_fail {}"}};
        for (String[] c : cases) {
            Map<String, String> rst = new HashMap<>();
            if (c[0] != null) {
                rst.put("resultStatus", c[0]);
            }
            Message msg = new Message();
            msg.what = 1;
            msg.obj = rst;
            handler.handleMessage(msg);
            // Each case overwrites the page's result, so it is read right after handling.
            Intent data = shadowOf(page).getResultIntent();
            assertEquals(c[1], data.getStringExtra("pay_result") + " " + data.getStringExtra("error_msg") + " "
                    + data.getStringExtra("extra_msg"));
        }
    }
}
