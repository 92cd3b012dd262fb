/*
 * Wraps the private preference file first_open. isFirstOpen reads true until setFirstOpen stores
 * false, and getLanguage returns the English code until another code is stored. Both setters use
 * apply, so the value is seen in memory at once while the disk write runs in the background.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import constants.LanguageCode;

/**
 * Keeps the first-open flag and the chosen language code.
 */
public class FirstOpenPrefs {
    private final SharedPreferences prefs;

    public FirstOpenPrefs(Context context) {
        prefs = context.getSharedPreferences("first_open", Context.MODE_PRIVATE);
    }

    public boolean isFirstOpen() {
        return prefs.getBoolean("is_first_open", true);
    }

    public void setFirstOpen(boolean firstOpen) {
        prefs.edit().putBoolean("is_first_open", firstOpen).apply();
    }

    public String getLanguage() {
        return prefs.getString("language", LanguageCode.ENGLISH);
    }

    public void setLanguage(String code) {
        prefs.edit().putString("language", code).apply();
    }
}
