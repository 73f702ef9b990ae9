package com.privofen.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privofen.game.util.Utils;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays a person's part under Robolectric: finds the views of the dialog shown last by their id
 * names, types and taps, and runs the main looper while the game service answers.
 */
public class Screen {
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The view of that id name in the showing dialog shown last that has one, or null. */
    public static View view(String idName) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            View view = dialog.findViewById(Utils.getViewId(dialog.getContext(), idName));
            if (dialog.isShowing() && view != null) {
                return view;
            }
        }
        return null;
    }

    public static void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    public static void click(String idName) {
        view(idName).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out waiting for the game service");
        }
    }

    /** The texts and hints that the dialog shown last puts on the screen, one view a line. */
    public static String shown() {
        StringBuilder builder = new StringBuilder();
        collect(dialog().getWindow().getDecorView(), builder);
        return builder.toString();
    }

    private static void collect(View view, StringBuilder builder) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            builder.append("  [").append(shown == null ? "" : shown).append("]\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), builder);
            }
        }
    }
}
