package com.sytavik.accountkit.task;

/**
 * Reads Android system properties by reflection on android.os.SystemProperties, which is looked up
 * once when the class loads. Each getter finds the static method by name and parameter types and
 * invokes it with a null receiver. Any failure yields the supplied default, or null for the
 * one-argument get. The constructor throws, so the class is used only through its static methods.
 */
public class SystemPropertyReader {
    /**
     * Null when the class is not found; each getter's getMethod then throws, and the catch returns
     * the default.
     */
    private static final Class<?> clazz = loadSystemPropertiesClass();

    private SystemPropertyReader() {
        throw new AssertionError("no instances");
    }

    public static String get(String key) {
        try {
            String s = (String)clazz.getMethod("get", String.class)
                    .invoke(null, key);
            return s;
        } catch (Exception e) {
            // Returning null rather than "" lets callers tell a failed lookup apart.
            return null;
        }
    }

    public static String get(String key, String def) {
        try {
            String s = (String)clazz.getMethod("get", String.class, String.class)
                    .invoke(null, key, def);
            return s;
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        try {
            Boolean b = (Boolean)clazz.getMethod("getBoolean", String.class,
                    boolean.class).invoke(null, key, def);
            // Unboxing happens inside the try, so a null return also falls back to def.
            return b;
        } catch (Exception e) {
            return def;
        }
    }

    public static int getInt(String key, int def) {
        try {
            Integer i = (Integer)clazz.getMethod("getInt", String.class, int.class)
                    .invoke(null, key, def);
            return i;
        } catch (Exception e) {
            return def;
        }
    }

    public static long getLong(String key, long def) {
        try {
            Long v = (Long)clazz.getMethod("getLong", String.class, long.class)
                    .invoke(null, key, def);
            return v;
        } catch (Exception e) {
            return def;
        }
    }


    private static Class<?> loadSystemPropertiesClass() {
        try {
            return Class.forName("android.os.SystemProperties");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
