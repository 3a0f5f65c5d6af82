/*
 * Wraps a SharedPreferences that the caller supplies and reads or writes only the viewer token,
 * under the key Config.PARAM_VIEWER_TOKEN.
 */
package com.lorlevex.plugin.utilities;

import android.content.SharedPreferences;

import com.lorlevex.plugin.Config;

public class PreferencesManager {

    private SharedPreferences preferences;

    public PreferencesManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The stored viewer token, or "" when none is stored.
     */
    public String getViewerToken() {
        return preferences.getString(Config.PARAM_VIEWER_TOKEN, "");
    }

    /**
     * Stores the viewer token; null clears it.
     */
    public void setViewerToken(String viewerToken) {
        // apply updates the in-memory values at once and writes to storage later, so a
        // getViewerToken on the same preferences sees the new token straight away.
        preferences.edit().putString(Config.PARAM_VIEWER_TOKEN, viewerToken).apply();
    }
}
