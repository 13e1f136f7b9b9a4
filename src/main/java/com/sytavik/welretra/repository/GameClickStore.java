/*
 * Records whether a game has been clicked by storing 1 under the game_click key of the user
 * preferences, using the Long.MAX_VALUE id; any other value, or the default -1 when missing,
 * counts as not clicked.
 */
package com.sytavik.welretra.repository;

import android.content.Context;

public class GameClickStore {
    private static final String USER_PREFS = "user";
    private static final String GAME_CLICK_KEY = "game_click";
    private static final int CLICKED = 1;
    private static final long FOREVER = Long.MAX_VALUE;

    private GameClickStore() {}

    public static boolean hasClickedGame(Context context) {
        return PreferenceStore.getLong(context, FOREVER, USER_PREFS, GAME_CLICK_KEY, -1) == CLICKED;
    }

    public static void markGameClicked(Context context) {
        PreferenceStore.putLong(context, FOREVER, USER_PREFS, GAME_CLICK_KEY, CLICKED);
    }
}
