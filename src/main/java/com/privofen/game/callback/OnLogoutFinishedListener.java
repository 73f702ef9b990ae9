/*
 * Reports how a logout ended, as a LogoutFinishType value.
 */
package com.privofen.game.callback;

import com.privofen.game.entity.constant.LogoutFinishType;

public interface OnLogoutFinishedListener {
    void onLogoutFinished(LogoutFinishType type);
}
