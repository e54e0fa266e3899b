/*
 * Wraps the private "coffee" preferences file with string put and get.
 */
package com.cymevex.coffee.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's string settings, kept in one preferences file.
 */
public class SharedPreferencesManager {
    private final SharedPreferences mPreferences;

    private SharedPreferencesManager(Context context) {
        mPreferences = context.getSharedPreferences("coffee", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesManager getInstance(Context context) {
        // Each call builds a new wrapper, but every instance opens the same named file, so a value
        // written through one instance is read through any other.
        return new SharedPreferencesManager(context.getApplicationContext());
    }

    public void putStringValue(String key, String value) {
        // apply commits in the background, while the in-memory value is visible to getStringValue
        // at once.
        mPreferences.edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }
}
