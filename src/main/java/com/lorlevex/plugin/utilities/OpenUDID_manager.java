/*
 * Looks the id up in the default shared preferences under one fixed key. When it is absent, it
 * creates a random UUID and writes it there before returning it, so the lookup and the creation
 * happen under the same class lock.
 */
package com.lorlevex.plugin.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * This device's id: made at random on the first call, then kept in the app's shared preferences,
 * so every later call, before or after a restart, gives the same one.
 */
public class OpenUDID_manager {

    private final static String PREF_KEY = "openudid";

    // Synchronized because events are posted from background threads while the UI thread builds
    // the inbox URL: the first two calls must not make two ids.
    public static synchronized String getOpenUDID(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String openUDID = preferences.getString(PREF_KEY, null);
        if (openUDID == null) {
            // A random (version 4) UUID in its usual 36-character text form with hyphens.
            openUDID = UUID.randomUUID().toString();
            // commit writes to storage before it returns, so the id is already saved when the
            // first caller gets it.
            preferences.edit().putString(PREF_KEY, openUDID).commit();
        }
        return openUDID;
    }
}
