/*
 * Answers the caller with whether a player is currently signed in.
 */
package com.privofen.game.callback;

public interface OnCheckLoginCompletedListener {
    void onCheckLoginCompleted(boolean isLoggedIn);
}
