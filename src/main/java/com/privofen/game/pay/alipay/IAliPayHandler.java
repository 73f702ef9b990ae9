/*
 * Single-method contract for starting an Alipay payment; AliPay implements it.
 */
package com.privofen.game.pay.alipay;

public interface IAliPayHandler {
    public void pay();
}
