/*
 * Wraps one private SharedPreferences file, opened through the loaded application context on every
 * call. setData picks the typed put from the value's runtime class and saves with apply, which
 * writes in the background. Getters read the whole map and check the stored type before returning.
 */
package com.lordalio.datahub.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordalio.datahub.core.AppContext;

/**
 * Key/value store kept in the app's shared preferences. A null value removes the key, and every
 * getter returns null for a key that is not stored.
 */
public class DataCach {
    private static final String PREFERENCES_NAME = "DataCach";

    private static SharedPreferences getPreferences() {
        // Needs AppContext to be loaded; the file name and private mode must stay the same, or
        // values stored earlier are not found.
        return AppContext.getLoadedInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setData(String key, Object value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Longs, floats and any other objects are stored as their toString text, so they come
            // back only through getString.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    // A stored number or flag is returned as its text, e.g. CustomerID 42 gives "42".
    public static String getString(String key) {
        Object value = getPreferences().getAll().get(key);
        return value == null ? null : value.toString();
    }

    public static Integer getInt(String key) {
        Object value = getPreferences().getAll().get(key);
        // A value stored as text, even "42", is not an Integer, so this returns null for it.
        return value instanceof Integer ? (Integer) value : null;
    }

    public static Boolean getBool(String key) {
        Object value = getPreferences().getAll().get(key);
        return value instanceof Boolean ? (Boolean) value : null;
    }
}
