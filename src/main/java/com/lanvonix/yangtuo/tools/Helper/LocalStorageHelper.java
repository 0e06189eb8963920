/*
 * Wraps the app's private SharedPreferences file STORAGE_NAME in a class that itself implements
 * SharedPreferences, and each of its methods passes straight through to the wrapped instance.
 * getStorage is the only way to get one. Each call makes a new wrapper, but the platform returns
 * the same preferences object for the same name, so all wrappers see the same data and edits.
 * Elsewhere user_id and password_token are kept here.
 */
package com.lanvonix.yangtuo.tools.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Set;

/**
 * 应用的本地存储（私有的SharedPreferences）
 */
public class LocalStorageHelper implements SharedPreferences {
    /**
     * Every instance reads and writes this one file; renaming it leaves earlier saved logins in
     * the old file.
     */
    private static final String STORAGE_NAME = "local_storage";
    private final SharedPreferences preferences;

    /**
     * Private, so the file name and mode can only come from getStorage.
     */
    private LocalStorageHelper(SharedPreferences _preferences) {
        preferences = _preferences;
    }

    public static LocalStorageHelper getStorage(Context context) {
        return new LocalStorageHelper(context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE));
    }

    @Override
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return preferences.getString(key, defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return preferences.getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public Editor edit() {
        // The returned editor is the underlying one, so changes take effect only after commit or
        // apply is called on it.
        return preferences.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        // Listeners attach to the shared underlying object, so one registered through one wrapper
        // hears edits made through any other; the platform holds listeners weakly, so the caller
        // must keep a reference.
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
