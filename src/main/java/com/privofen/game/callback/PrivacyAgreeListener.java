/*
 * Called back once the user agrees to the privacy terms.
 */
package com.privofen.game.callback;

public interface PrivacyAgreeListener {
    void onAgree();
}
