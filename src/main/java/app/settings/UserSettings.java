package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.locale.LocaleManager;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Per-user settings stored as JSON in a private SharedPreferences file named per user. Only state
 * and position are persisted; mode comes from LocaleManager and mobileWarningShown lives in memory only.
 */
public class UserSettings {
    public static final int STATE_ENABLED = 0;
    public static final int STATE_DISABLED = 1;
    public static final int ALERT_ONCE = 0;
    public static final int ALERT_EVERY_TIME = 1;

    private static final String PREFS_NAME = "UserLocalSetting";
    private static final String CONTENT_KEY = "Content";

    private Context appContext;
    private long userId;
    private SettingsData settings;
    private int mode;
    private boolean mobileWarningShown = false;

    public UserSettings(Context context, long userId) {
        this.appContext = context.getApplicationContext();
        this.userId = userId;
        this.settings = loadSettings(context, userId);
        this.mode = LocaleManager.getSavedLanguage(context);

    }

    /**
     * Gson round-trips state and position. A new instance starts disabled and alerting once,
     * which is also what is used when nothing is stored.
     */
    private class SettingsData implements Serializable {
        public SettingsData() {
            state = STATE_DISABLED;
            position = ALERT_ONCE;
        }

        public int state;
        public int position;
    }

    private SettingsData defaultSettings() {
        return new SettingsData();
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            settings.state = STATE_ENABLED;
        } else {
            settings.state = STATE_DISABLED;
        }
    }

    public int getMode() {
        return mode;
    }

    public boolean isEnabled() {
        return settings.state == STATE_ENABLED;
    }

    public void markMobileWarningShown() {
        this.mobileWarningShown = true;
    }

    /**
     * commit() writes synchronously on the calling thread.
     */
    public void save() {
        saveSettings(appContext, userId);
    }

    /**
     * True when the alert is every time, or when markMobileWarningShown has not been called since
     * the last setMobileAlert.
     */
    public boolean isMobileWarningDue() {
        return (ALERT_EVERY_TIME == getMobileAlert()) || !mobileWarningShown;
    }

    /**
     * Only 1 and 2 are accepted. Returns true only when the value actually changes. The new mode
     * is neither saved nor passed on to LocaleManager here.
     */
    public boolean setMode(int mode) {
        if (mode != 1 && mode != 2) {
            return false;
        }

        if (this.mode == mode) {
            return false;
        }

        this.mode = mode;
        return true;
    }

    public int getMobileAlert() {
        return settings.position;
    }

    private void saveSettings(Context context, long userId) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName(userId), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CONTENT_KEY, new Gson().toJson(settings));
        editor.commit();
    }

    public void setMobileAlert(int alert) {
        settings.position = alert;
        // Setting the alert clears the mobileWarningShown mark.
        mobileWarningShown = false;
    }

    /**
     * For example, userId 42 gives "UserLocalSetting_user_42".
     */
    private String prefsName(long userId) {
        return PREFS_NAME + "_user_" + userId;
    }

    private SettingsData loadSettings(Context context, long userId) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName(userId), Context.MODE_PRIVATE);
        String content = prefs.getString(CONTENT_KEY, "");
        // A missing or empty entry falls back to the defaults.
        if (content.length() == 0) {
            return defaultSettings();
        }

        return new Gson().fromJson(content, SettingsData.class);
    }
}
