/*
 * Wraps SharedPreferences with one cached instance per file name, typed put/get pairs and optional
 * AES-encrypted strings. getInstance maps a null or whitespace-only name to a default file and
 * reuses the instance stored in sSPMap, so all callers using the same name share one
 * SharedPreferences. Every write goes through apply(), which updates memory at once and writes to
 * disk in the background. Getters without a default return "", -1, -1L, -1f, false or an empty set
 * when the key is missing.
 */
package com.nornenor.chome.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.nornenor.chome.MyApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SPUtils {

    /**
     * Maps each file name to its wrapper; entries are added on first use and never removed.
     */
    private static Map<String, SPUtils> sSPMap = new HashMap<>();

    private SharedPreferences sp;

    public static SPUtils getInstance() {
        return getInstance("");
    }

    public static SPUtils getInstance(String spName) {
        if (isSpace(spName)) spName = "HAn";
        SPUtils spUtils = sSPMap.get(spName);
        if (spUtils == null) {
            spUtils = new SPUtils(spName);
            sSPMap.put(spName, spUtils);
        }
        return spUtils;
    }

    private SPUtils(String spName) {
        // Uses the application context from MyApp, so MyApp.context must be set before the first
        // getInstance call.
        sp = MyApp.context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public void put(@NonNull final String key, final String value) {
        sp.edit().putString(key, value).apply();
    }

    /**
     * Encryption errors are rethrown unchecked, so a failed encryption stores nothing rather than
     * the plain value.
     */
    public void putAndEncrypt(@NonNull final String key, final String value) {
        try {
            String encrypt = AesEncrypUtil.encrypt(value);
            sp.edit().putString(key, encrypt).apply();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    public String getString(@NonNull final String key) {
        return getString(key, "");
    }

    /**
     * A missing key passes an empty string to AesEncrypUtil.decrypt; any exception it throws is
     * rethrown as RuntimeException.
     */
    public String getStringAndDecrypt(@NonNull final String key) {
        String value = getString(key, "");
        try {
            return AesEncrypUtil.decrypt(value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getString(@NonNull final String key, final String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public void put(@NonNull final String key, final int value) {
        sp.edit().putInt(key, value).apply();
    }

    public int getInt(@NonNull final String key) {
        // -1 also means "missing", so a stored -1 can only be told apart from an absent key with
        // contains().
        return getInt(key, -1);
    }

    public int getInt(@NonNull final String key, final int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public void put(@NonNull final String key, final long value) {
        sp.edit().putLong(key, value).apply();
    }


    public long getLong(@NonNull final String key) {
        return getLong(key, -1L);
    }

    public long getLong(@NonNull final String key, final long defaultValue) {
        return sp.getLong(key, defaultValue);
    }


    public void put(@NonNull final String key, final float value) {
        sp.edit().putFloat(key, value).apply();
    }


    public float getFloat(@NonNull final String key) {
        return getFloat(key, -1f);
    }

    public float getFloat(@NonNull final String key, final float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }

    public void put(@NonNull final String key, final boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }


    public boolean getBoolean(@NonNull final String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(@NonNull final String key, final boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public void put(@NonNull final String key, final Set<String> values) {
        sp.edit().putStringSet(key, values).apply();
    }

    /**
     * Do not modify the returned set, since SharedPreferences may return its own instance; copy it
     * before changing it.
     */
    public Set<String> getStringSet(@NonNull final String key) {
        return getStringSet(key, Collections.<String>emptySet());
    }

    public Set<String> getStringSet(@NonNull final String key, final Set<String> defaultValue) {
        return sp.getStringSet(key, defaultValue);
    }


    public Map<String, ?> getAll() {
        return sp.getAll();
    }

    public void remove(@NonNull final String key) {
        sp.edit().remove(key).apply();
    }


    public boolean contains(@NonNull final String key) {
        return sp.contains(key);
    }

    public void clear() {
        sp.edit().clear().apply();
    }

    /**
     * Returns true for null, "" and text made only of whitespace, so a name like "  " also selects
     * the default file.
     */
    private static boolean isSpace(final String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
