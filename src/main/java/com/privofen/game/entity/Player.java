/*
 * Read-only view of a user's identity, session token and profile fields.
 */
package com.privofen.game.entity;

public interface Player {
    String getUserId();

    String getNickName();

    String getAvatar();

    String getToken();

    String getAccount();

    String getBirthday();
}
