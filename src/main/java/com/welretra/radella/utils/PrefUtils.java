package com.welretra.radella.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.cache.DbManager;
import com.welretra.radella.model.bean.AppUpdateBean;
import com.welretra.radella.model.bean.SettingBean;
import com.welretra.radella.model.bean.UserInfoBean;
import com.welretra.radella.model.bean.VoiceCallBean;
import com.welretra.radella.ui.readpoint.NewFriendTracker;

/**
 * The preferences of the other version's screens: flags, the user's settings and small beans,
 * kept as JSON in one shared preferences file of the application. The current user is the one
 * that UserSessionManager has signed in.
 */
public class PrefUtils {
    private static final String FILE = "radella_prefs";
    private static final Gson GSON = new Gson();

    private PrefUtils() {
    }

    private static SharedPreferences prefs() {
        return DbManager.getComponent().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static <T> T read(String key, Class<T> type) {
        String json = prefs().getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }

    private static void write(String key, Object value) {
        prefs().edit().putString(key, value == null ? null : GSON.toJson(value)).apply();
    }

    /** The signed-in user as a UserInfoBean (its id), or null with no user. */
    public static UserInfoBean getUserInfo() {
        long userId = DbManager.getUserId();
        if (userId == UserSessionManager.NO_USER_ID) {
            return null;
        }
        UserInfoBean info = new UserInfoBean();
        info.setId(String.valueOf(userId));
        return info;
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** A guide is shown until the screen clears its flag. */
    public static boolean getGuideFlag(String key) {
        return prefs().getBoolean(key, true);
    }

    public static void setGuideFlag(String key, boolean show) {
        putBoolean(key, show);
    }

    public static boolean isIKnowDismissed() {
        return getBoolean("i_know_dismissed");
    }

    public static void setIKnowDismissed() {
        putBoolean("i_know_dismissed", true);
    }

    public static boolean isShowForwardAlert() {
        return prefs().getBoolean("show_forward_alert", true);
    }

    public static void setShowForwardAlert(boolean show) {
        putBoolean("show_forward_alert", show);
    }

    /** The last incoming voice call's caller. */
    public static VoiceCallBean getVoiceCall() {
        return read("voice_call", VoiceCallBean.class);
    }

    /** Asked once per identity whether it shares its location. */
    public static boolean shouldAskLocationSharing(UserInfoBean user) {
        return !getBoolean("location_asked_" + user.getId()) || !getBoolean("location_sharing_" + user.getId());
    }

    public static void markLocationAsked(UserInfoBean user) {
        putBoolean("location_asked_" + user.getId(), true);
    }

    public static void setLocationSharing(UserInfoBean user, boolean sharing) {
        putBoolean("location_sharing_" + user.getId(), sharing);
    }

    /** The user's settings as last saved on this device (a new bean's defaults before). */
    public static SettingBean loadSetting() {
        SettingBean setting = read("setting", SettingBean.class);
        return setting != null ? setting : new SettingBean();
    }

    /** The settings saved on this device, or null before any were saved. */
    public static SettingBean getSettings() {
        return read("setting", SettingBean.class);
    }

    public static void saveSetting(SettingBean setting) {
        write("setting", setting);
    }

    /** Video autoplay without Wi-Fi: the saved choice, off before one is made. */
    public static boolean getDefaultAutoPlay() {
        return getBoolean("auto_play");
    }

    public static void saveAutoPlay(Boolean autoPlay) {
        putBoolean("auto_play", Boolean.TRUE.equals(autoPlay));
    }

    public static AppUpdateBean getAppUpdate() {
        AppUpdateBean update = read("app_update", AppUpdateBean.class);
        return update != null ? update : new AppUpdateBean();
    }

    public static void saveAppUpdate(AppUpdateBean update) {
        write("app_update", update);
    }

    /** Friend news of an identity not yet seen (NewFriendTracker's read point): 1, else 0. */
    public static int getNewFriendCount(String identityId) {
        return NewFriendTracker.hasIdentityReadPoint(identityId) ? 1 : 0;
    }

    /** A friend's new post, shown by a dot with the friend's avatar. */
    public static void setTrendUpdated(String identityId) {
        putBoolean("trend_updated_" + identityId, true);
    }

    public static void saveTrendAvatar(String identityId, String avatar) {
        putString("trend_avatar_" + identityId, avatar);
    }
}
