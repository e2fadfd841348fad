package com.zenrozo.cytd.merrilymerrily.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store. put stores a value as its own type; get reads the type of the
 * default it is given, so a key is always read with a default of the type it was stored with.
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    /**
     * Boolean, Integer, Float and Long keep their type; anything else, a Double for example, is
     * stored as its toString() text.
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // A null value is stored through putString(key, null), which removes the key.
            editor.putString(key, object == null ? null : object.toString());
        }
        // apply updates memory at once and writes the file in the background, so a following get
        // already sees the value.
        editor.apply();
    }

    /**
     * Reading a key with a default of another type than the one stored throws ClassCastException.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Any other default, null included, reads a string; a default that isn't a String fails
        // this cast.
        return sp.getString(key, (String) defaultObject);
    }
}
