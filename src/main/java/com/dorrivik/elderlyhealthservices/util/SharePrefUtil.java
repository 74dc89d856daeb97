/*
 * Static helpers that read and write string and boolean settings in the app's private "config"
 * SharedPreferences file, reached through App.getContext().
 */
package com.dorrivik.elderlyhealthservices.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrivik.elderlyhealthservices.App;

public class SharePrefUtil {
    /**
     * Looks the file up on every call instead of holding it, so App.getContext() must already be
     * set before any helper runs.
     */
    private static SharedPreferences sp() {
        return App.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key, so getString then returns its default.
     */
    public static void saveString(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getString right after sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void saveBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }
}
