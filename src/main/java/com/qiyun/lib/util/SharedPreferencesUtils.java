/*
 * Reads and writes booleans in the app-private preferences file named config, so every caller
 * shares one store.
 */
package com.qiyun.lib.util;

import android.content.Context;

public class SharedPreferencesUtils {
    private static final String NAME = "config";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background, but a getBoolean call right after already sees
        // the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
