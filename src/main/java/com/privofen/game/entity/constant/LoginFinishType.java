/*
 * Outcomes a login can finish with: cancelled, visitor or normal.
 */
package com.privofen.game.entity.constant;

public enum LoginFinishType {
    CANCEL, VISITOR_LOGIN, NORMAL_LOGIN
}
