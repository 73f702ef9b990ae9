/*
 * Both public methods funnel into one helper that differs only in duration and returns quietly
 * when the context is null.
 */
package com.privofen.game.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {
    public static void toastShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void toastLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String text, int duration) {
        // Lets callers pass a null context without checking; nothing is shown in that case.
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, duration).show();
    }
}
