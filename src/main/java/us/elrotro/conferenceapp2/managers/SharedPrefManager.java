/*
 * Wraps the app's one private preferences file behind a lazily created singleton. Every call
 * fetches the file through HomeApplication.getContext, so a call made before the application's
 * onCreate has stored that context throws NullPointerException.
 */
package us.elrotro.conferenceapp2.managers;

import android.content.Context;
import android.content.SharedPreferences;

import us.elrotro.conferenceapp2.HomeApplication;

/**
 * The app's one preferences file, reached from anywhere through the application's context.
 */
public class SharedPrefManager {

    private static final String PREFERENCES_NAME = "conference_preferences";
    private static SharedPrefManager instance;

    private SharedPrefManager() {
    }

    public static synchronized SharedPrefManager getInstance() {
        if (instance == null) {
            instance = new SharedPrefManager();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        // Looked up on each call instead of cached; the platform returns the same
        // SharedPreferences object for the same name.
        return HomeApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences().getLong(key, defaultValue);
    }

    public void set(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background without
        // reporting failure. Each set is its own edit, so several sets are not applied as one
        // unit.
        preferences().edit().putString(key, value).apply();
    }

    public void set(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public void set(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public void set(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public boolean contains(String key) {
        return preferences().contains(key);
    }

    public void remove(String key) {
        preferences().edit().remove(key).apply();
    }

    public void clear() {
        // Removes every key in the file, not only those written through this class.
        preferences().edit().clear().apply();
    }
}
