/*
 * Outcomes a logout can finish with: cancelled, failed or succeeded.
 */
package com.privofen.game.entity.constant;

public enum LogoutFinishType {
    CANCEL, LOGOUT_FAIL, LOGOUT_SUCCESS
}
