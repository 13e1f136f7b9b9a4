/*
 * Wraps one SharedPreferences file with put and get methods that dispatch on value type. The file
 * and its single editor live in static fields set by the constructor. Every instance shares them,
 * and so does outside code through the public editor. getInstance creates the first instance with
 * double-checked locking.
 */
package app.locale;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具
 */
public class MomentPrefs {

    private static final String PREFS_NAME = "moment_shared";


    private static volatile MomentPrefs instance = null;

    private static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;

    /**
     * Each construction reassigns the shared static prefs and editor.
     */
    public MomentPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, 0);
        editor = prefs.edit();

    }

    public static MomentPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (MomentPrefs.class) {
                if (instance == null) {
                    instance = new MomentPrefs(context);
                }
            }
        }
        return instance;
    }

    /**
     * Stores by runtime type; any other object is stored as its toString text. A null value throws
     * NullPointerException in that last branch.
     */
    public void put(String key, Object object) {
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * The default's type picks the getter, e.g. get("n", 0) returns an Integer. A null or
     * other-typed default reads a String with a null default.
     */
    public Object get(String key, Object defaultObject) {
        if (defaultObject instanceof String) {
            return prefs.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return prefs.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return prefs.getLong(key, (Long) defaultObject);
        } else {
            return prefs.getString(key, null);
        }
    }

    public void clearAll() {
        // commit writes synchronously, unlike the apply used by put.
        editor.clear().commit();
    }
}
