/*
 * Reports how a login ended and the player it produced.
 */
package com.privofen.game.callback;

import com.privofen.game.entity.Player;
import com.privofen.game.entity.constant.LoginFinishType;

public interface OnLoginFinishedListener {
    void onLoginFinished(LoginFinishType type, Player player);
}
