/*
 * Reads and writes the signed-in user's strings in a private SharedPreferences file named
 * "obnovia".
 */
package com.obnovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's strings in the app's SharedPreferences.
 */
public class SFStore {

    private final SharedPreferences preferences;

    public SFStore(Context context) {
        preferences = context.getSharedPreferences("obnovia", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        // apply writes to disk in the background, but the in-memory value changes at once, so a
        // getString right after sees it.
        preferences.edit().putString(key, value).apply();
    }
}
