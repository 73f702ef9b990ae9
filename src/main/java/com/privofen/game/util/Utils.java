/*
 * Static helpers with no shared state: device and package facts, emptiness checks for text and
 * lists, resource ids looked up by name, and number formatting. Every resource helper goes through
 * getId, which answers 0 when the name is not found. Callers of getLayoutId, getViewId and the
 * others therefore get 0, not an exception, for an unknown name.
 */
package com.privofen.game.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.List;
import java.util.Locale;

public class Utils {
    /**
     * Returns the platform's ANDROID_ID value for this device as text.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Null, blank and the text "null" (what "" + null gives) all count as empty.
     */
    public static boolean isNull(String text) {
        // The "null" test is exact and untrimmed: "null" and "  " count as empty, but " null" or
        // "NULL" do not.
        return text == null || text.trim().isEmpty() || "null".equals(text);
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** Resources are looked up by name in the host app's package, where the SDK's are merged. */
    private static int getId(Context context, String name, String type) {
        // The package searched is the context's own, so the context must belong to the host app
        // for the SDK's merged resources to be found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getStringlId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDimen(Context context, String name) {
        // Unlike the other lookups this one reads the value too, returning the dimension rounded
        // to whole pixels rather than an id.
        return context.getResources().getDimensionPixelSize(getId(context, name, "dimen"));
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to nearest for non-negative values: 3 dp at density
        // 1.5 is 4.5, plus 0.5 is 5.0, giving 5 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The host's "APP_CHANNEL" meta-data, or "" when it has none. */
    public static String getAppChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The value is read as an Object and passed through String.valueOf, so a numeric
            // channel such as 123 comes back as "123".
            if (info.metaData != null && info.metaData.get("APP_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("APP_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only printed; the method then falls through to the empty-string
            // answer.
            e.printStackTrace();
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 is returned when the package cannot be found.
            return 0;
        }
    }

    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String formatTo2Digits(double value) {
        // Locale.ROOT keeps a dot as the decimal mark on any device locale; 3.5 gives "3.50" and
        // 2.999 gives "3.00".
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
