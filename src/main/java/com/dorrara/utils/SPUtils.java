/*
 * Reads and writes typed values in two private SharedPreferences files. Writes pick the typed
 * setter from the runtime type of the value, and reads pick the typed getter from the runtime type
 * of the default. put/get use the main file and putSave/getSave the second; clear() empties only
 * the main file. saveObject and readObject store objects as Java-serialized bytes, Base64-encoded
 * into the main file's string slot, and every write uses commit(), so it is synchronous.
 */
package com.dorrara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Two SharedPreferences stores: the main one, wiped by clear() at logout, and a "save" one that
 * survives it (the push registration id).
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";
    private static final String SAVE_FILE_NAME = "save_data";

    public static void put(Context context, String key, Object object) {
        put(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, object);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return get(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE), key, defaultObject);
    }

    public static void putSave(Context context, String key, Object object) {
        put(context.getSharedPreferences(SAVE_FILE_NAME, Context.MODE_PRIVATE), key, object);
    }

    public static Object getSave(Context context, String key, Object defaultObject) {
        return get(context.getSharedPreferences(SAVE_FILE_NAME, Context.MODE_PRIVATE), key, defaultObject);
    }

    public static void clear(Context context) {
        // commit() finishes the wipe before this returns; keys in the save file are left as they
        // are.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Stores a Serializable object as Base64 text.
     */
    public static void saveObject(Context context, String key, Object object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            // Closing before toByteArray flushes the stream's buffered bytes; reading the buffer
            // earlier could give a truncated object.
            oos.close();
            // This stores into the main file, so clear() at logout also drops saved objects.
            put(context, key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            // On failure, such as a NotSerializableException, the error is only logged, nothing is
            // stored and the caller is not told.
            CommonUtil.log(e.getMessage());
        }
    }

    /**
     * The stored object, or null when nothing is stored under the key.
     */
    public static Object readObject(Context context, String key) {
        String text = (String) get(context, key, "");
        if (text.isEmpty()) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
            return ois.readObject();
        } catch (Exception e) {
            CommonUtil.log(e.getMessage());
            return null;
        }
    }

    private static void put(SharedPreferences sp, String key, Object object) {
        SharedPreferences.Editor editor = sp.edit();
        // Any type not listed here falls through to putString: a Double 2.5 is stored as "2.5",
        // and a null value as the string "null".
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        editor.commit();
    }

    /**
     * The default's type decides which getter runs, so it must match the type stored under the
     * key; a null default reaches getString with a null default, and a Double default fails the
     * (String) cast.
     */
    private static Object get(SharedPreferences sp, String key, Object defaultObject) {
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        return sp.getString(key, (String) defaultObject);
    }
}
