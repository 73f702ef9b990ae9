package com.privofen.game.wxapi;

import com.privofen.game.pay.PaymentActivity;

/**
 * WeChat pay returns to the game's own package.wxapi.WXPayEntryActivity, so the game declares this
 * class and lets the SDK's PaymentActivity do the work.
 */
public class WXPayEntryActivity extends PaymentActivity {
}
