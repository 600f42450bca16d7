package com.quavatro.infrastructure.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatro.data.config.RT;

/**
 * Key/value settings kept in SharedPreferences. Every value is stored as text, so a key written
 * as int can be read back as string and the reverse.
 */
public final class PreferenceStore {
    private static final String NAME = "preference_store";
    private static PreferenceStore instance = null;
    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        this.prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore(RT.application);
        }
        return instance;
    }

    public synchronized String getString(String key, String defValue) {
        String value;
        try {
            value = this.prefs.getString(key, defValue);
        } catch (ClassCastException e) {
            value = defValue;
        }
        return value;
    }

    public String getString(String key) {
        return getString(key, (String) null);
    }

    public String getString(String key, boolean encrypted) {
        return getString(key, (String) null);
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = getString(key, (String) null);
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public int getInt(String key, int defValue) {
        String value = getString(key, (String) null);
        return value == null ? defValue : Integer.parseInt(value.trim());
    }

    public long getLong(String key, long defValue) {
        String value = getString(key, (String) null);
        return value == null ? defValue : Long.parseLong(value.trim());
    }

    public synchronized void putString(String key, String value) {
        this.prefs.edit().putString(key, value).apply();
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void put(String key, byte[] value, boolean encrypted) {
        putBytes(key, value, encrypted);
    }

    public void putBytes(String key, byte[] value, boolean encrypted) {
        putString(key, value == null ? null : new String(value));
    }

    public void putBoolean(String key, boolean value) {
        putString(key, String.valueOf(value));
    }

    public void putInt(String key, int value) {
        putString(key, String.valueOf(value));
    }

    public void putLong(String key, long value) {
        putString(key, String.valueOf(value));
    }

    public synchronized void addInt(String key, int delta) {
        putInt(key, getInt(key, 0) + delta);
    }

    public synchronized void remove(String key) {
        this.prefs.edit().remove(key).apply();
    }

    public synchronized void commit() {
        this.prefs.edit().commit();
    }

    public synchronized void apply() {
        this.prefs.edit().apply();
    }
}
