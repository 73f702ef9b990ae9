/*
 * Payment outcome: one method for success, one for failure, each with a PayResult.
 */
package com.privofen.game.callback;

import com.privofen.game.entity.PayResult;

public interface OnPayFinishedListener {
    void onPaySuccess(PayResult result);

    void onPayFail(PayResult result);
}
