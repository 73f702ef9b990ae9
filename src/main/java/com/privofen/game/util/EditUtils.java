/*
 * Helpers for a password EditText: check or toggle whether its text is shown, and read its text
 * without risking a null.
 */
package com.privofen.game.util;

import android.text.Editable;
import android.text.InputType;
import android.widget.EditText;

public class EditUtils {
    public static boolean isPasswordVisible(EditText editText) {
        int inputType = editText.getInputType();
        // The plain password variation shares some bits with the visible one, so only a comparison
        // against the whole mask tells the two apart.
        return (inputType & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }

    public static void setPasswordVisible(EditText editText, boolean visible) {
        int beforePos = editText.getSelectionStart(), afterPos = editText.getSelectionEnd();
        if (visible) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Restores the selection captured before setInputType, so the cursor stays where the user
        // left it.
        editText.setSelection(beforePos, afterPos);
    }

    public static String getText(EditText editText) {
        Editable editable = editText.getText();
        // An empty field, or one with no Editable, gives "" rather than null.
        return editable == null ? "" : editable.toString();
    }
}
