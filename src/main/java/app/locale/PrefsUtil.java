/*
 * Static helpers that read and write single values in the app's default SharedPreferences, always
 * reached through the application context. Each writer opens its own editor, commits synchronously
 * and returns commit's result. Readers return the caller's default when no value is stored.
 * getPrefs instead opens a named private file, and LangKeys holds one key name.
 */
package app.locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class PrefsUtil {

  public interface LangKeys {
    String LANG_SETTING_KEY = "welretra_lang_0511";
  }

  private static final SharedPreferences getDefaultPrefs(Context context) {
    // Going through the application context yields the same default file whatever context is
    // passed.
    return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
  }

  /**
   * read String value in SharedPreferences
   * @return null if the preference does not exist
   */
  public static String getString(Context context, String key) {
    SharedPreferences prefs = getDefaultPrefs(context);
    return prefs != null ? prefs.getString(key, null) : null;
  }

  /**
   * Opens a named file rather than the default one; callers read and write it themselves.
   */
  public static final SharedPreferences getPrefs(Context context, String name) {
    return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  /**
   * save sp
   * @return false if the key is empty or the save fails
   */
  public static boolean putString(Context context, String key, String value) {
    SharedPreferences prefs = getDefaultPrefs(context);
    // Only putString rejects an empty key; the other writers pass any key to the editor unchecked.
    if (prefs != null && !TextUtils.isEmpty(key)) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(key, value);
      // commit blocks until the value is written, and its boolean is how callers learn of a failed
      // write.
      return editor.commit();
    }
    return false;
  }


  /**
   * sp save
   * @return false if the save fails
   */
  public static boolean putFloat(Context context, String key, float value) {
    SharedPreferences prefs = getDefaultPrefs(context);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putFloat(key, value);
      return editor.commit();
    }
    return false;
  }

  /**
   * save sp
   * @return false if the save fails
   */
  public static boolean putLong(Context context, String key, long value) {
    SharedPreferences prefs = getDefaultPrefs(context);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong(key, value);
      return editor.commit();
    }
    return false;
  }


  /**
   * sp read
   */
  public static float getFloat(Context context, String key, float def) {
    SharedPreferences prefs = getDefaultPrefs(context);
    // def comes back when the key is absent. A key holding another type makes SharedPreferences
    // throw ClassCastException.
    return prefs != null ? prefs.getFloat(key,def) : def;
  }

  /**
   * sp read
   */
  public static long getLong(Context context, String key, long def) {
    SharedPreferences prefs = getDefaultPrefs(context);
    return prefs != null ? prefs.getLong(key,def) : def;
  }

  /**
   * sp save
   * @return false if the save fails
   */
  public static boolean putInt(Context context, String key, int value) {
    SharedPreferences prefs = getDefaultPrefs(context);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt(key, value);
      return editor.commit();
    }
    return false;
  }

  /**
   * sp read
   */
  public static int getInt(Context context, String key, int def) {
    SharedPreferences prefs = getDefaultPrefs(context);
    return prefs != null ? prefs.getInt(key,def) : def;
  }

  /**
   * sp read
   */
  public static boolean getBoolean(Context context, String key, boolean def) {
    SharedPreferences prefs = getDefaultPrefs(context);
    return prefs != null ? prefs.getBoolean(key,def) : def;
  }

  /**
   * sp save
   * @return false if the save fails
   */
  public static boolean putBoolean(Context context, String key, boolean value) {
    SharedPreferences prefs = getDefaultPrefs(context);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean(key, value);
      return editor.commit();
    }
    return false;
  }
}
