/*
 * Wraps the app's default SharedPreferences in typed getters and setters. Each put opens its own
 * editor and calls apply, so the new value can be read from the preferences at once while the disk
 * write finishes in the background, and the caller gets no success result. Reads fall back to the
 * caller's default, except strings.
 */
package es.obmerel.appunt.bbdd;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's preferences: "Registrado", the user id "ip", the offers page "pagina" and the last
 * offers reply "listaOfertas".
 */
public class TinyDB {

    private SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    // "" when absent
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
