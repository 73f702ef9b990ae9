/*
 * Read-only contract for one payment outcome, covering success and message, the paying user, the
 * order and its amounts, payment type and status, and timestamps; PayResultModel implements it.
 */
package com.privofen.game.entity;

public interface PayResult {
    boolean getIsSuccess();

    String getMessage();

    String getData();

    String getToken();

    String getUserId();

    String getNickName();

    long getMoneyInCent();

    String getType();

    String getTradeNo();

    String getOrderName();

    String getOrderDesc();

    long getItemPrice();

    long getItemCount();

    String getDiscountInfo();

    boolean getIsSingleModePay();

    String getPayTime();

    String getStatus();

    String getOrderId();

    String getCreateTime();

}
