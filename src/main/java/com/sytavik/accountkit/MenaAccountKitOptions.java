/*
 * Holds the settings passed to MenaAccountKit.init. The language and orientation setters ignore
 * any value outside their accepted set and keep the previous value.
 */
package com.sytavik.accountkit;

import android.content.pm.ActivityInfo;

public class MenaAccountKitOptions {

    public static final int LANGUAGE_DEFAULT = 0;
    public static final int LANGUAGE_AR = 1;
    public static final int LANGUAGE_EN = 2;

    private String appId;
    private String appKey;
    /**
     * Defaults to 0, which is LANGUAGE_DEFAULT.
     */
    private int language;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Package-private, so code in this package can also set it without the setter.
     */
    boolean debugMode = false;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getLanguage() {
        return language;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Only 0, 1 or 2 are stored; for example, setLanguage(5) leaves the language unchanged.
     */
    public void setLanguage(int language) {
        if (language == LANGUAGE_DEFAULT
                || language == LANGUAGE_AR
                || language == LANGUAGE_EN) {
            this.language = language;
        }
    }

    /**
     * Only landscape or portrait is accepted; any other ActivityInfo constant is ignored and the
     * earlier value, portrait by default, stays.
     */
    public void setScreenOrientation(int screenOrientation) {
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.screenOrientation = screenOrientation;
        }
    }
}
