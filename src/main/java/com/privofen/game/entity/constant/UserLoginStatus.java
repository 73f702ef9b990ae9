/*
 * Whether a user is known to be logged in, not logged in, or unknown.
 */
package com.privofen.game.entity.constant;

public enum UserLoginStatus {
    UNKNOWN, ALREADY_LOGIN, NOT_LOGIN
}
