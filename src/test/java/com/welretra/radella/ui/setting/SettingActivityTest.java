/*
 * Covers the settings hub for a signed-in guest. Its tests choose the second language in the
 * language dialog, log out through the confirm dialog, reach the sign-out row at the list's end,
 * and follow the help row to a page. Each test opens the hub through open(), which waits for the
 * list's adapter. Robolectric's recorded intents and shadow dialogs take the place of real
 * navigation. Events collects the language-change events posted on the default EventBus while it
 * is registered.
 */
package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.event.LanguageChangedEvent;
import app.locale.LocaleManager;

import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The settings hub: language change, logout and the help page. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Registered on the default EventBus only around the language choice; seen keeps each
     * LanguageChangedEvent delivered in that time.
     */
    public static class Events {
        final List<Object> seen = new ArrayList<>();

        @Subscribe
        public void onEvent(LanguageChangedEvent event) {
            seen.add(event);
        }
    }

    /** Opens the hub and waits for its list, which it builds once the app config has loaded. */
    private static SettingActivity open() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Rows do not exist until the adapter is set, so tests that tap rows must not start before
        // then.
        ShellTests.waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    @Test
    public void choosingArabicStoresItForTheUserAndTheAppAndTellsTheScreens() {
        ShellTests.signInGuest();
        SettingActivity activity = open();
        UserSessionManager session = UserSessionManager.getInstance(activity);
        Events events = new Events();
        // Registered before the tap, so the event posted by the choice is caught.
        EventBus.getDefault().register(events);

        ShellTests.row(activity, R.string.setting_language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the list entry at position 1 with id 1; the asserts below expect that entry to be
        // Arabic.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(1), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Unregistering only after the looper has run still counts what the choice posted, and
        // keeps the bus from holding this object past the test.
        EventBus.getDefault().unregister(events);

        // The choice is checked in three places: the user's settings mode, the app's saved
        // language and the language code it reports. It must also post exactly one event.
        assertEquals(2, session.getUserSettings().getMode());
        assertEquals(LocaleManager.ARABIC, LocaleManager.getSavedLanguage(activity));
        assertEquals("ar", LocaleManager.getLanguageCode(activity));
        assertEquals(1, events.seen.size());
    }

    @Test
    public void logoutAfterConfirmingEndsTheSessionAndForgetsTheUser() {
        ShellTests.signInGuest();
        SettingActivity activity = open();
        UserSessionManager session = UserSessionManager.getInstance(activity);
        assertTrue(session.isLoggedIn());

        RecyclerView list = activity.findViewById(R.id.recyclerview);
        ShellTests.row(activity, R.string.setting_language);
        View logout = null;
        // The sign-out row is the child that holds an R.id.button view; if several children did,
        // the last one would be kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.button) != null) {
                logout = list.getChildAt(i).findViewById(R.id.button);
            }
        }
        assertNotNull(logout);
        logout.performClick();
        ShadowLooper.idleMainLooper();
        // The confirmation is a fragment whose tag is the simple name of
        // SettingActivity.LogoutDialog, so the tap on its ok button goes through the real dialog.
        ConfirmDialog confirm = (ConfirmDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingActivity.LogoutDialog.class.getSimpleName());
        confirm.getDialog().findViewById(R.id.ok).performClick();
        // The session marks the user gone by setting the id to NO_USER_ID, and the check below
        // needs isLoggedIn to agree.
        ShellTests.waitFor(() -> session.getUserId() == UserSessionManager.NO_USER_ID);

        assertFalse(session.isLoggedIn());
    }

    @Test
    public void theListShowsDownToTheSignOutRowWithItsWords() {
        ShellTests.signInGuest();
        SettingActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerview);

        // Scrolling to the last adapter position binds the final item, the sign-out row, before
        // the children are searched.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
        TextView logout = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.button) != null) {
                logout = list.getChildAt(i).findViewById(R.id.button);
            }
        }
        assertNotNull(logout);
        assertEquals(activity.getString(R.string.log_out), logout.getText().toString());
        AppTests.assertOnScreen(logout);
    }

    @Test
    public void theHelpRowOpensTheHelpPageThatTheAppConfigNames() {
        ShellTests.signInGuest();
        SettingActivity activity = open();

        ShellTests.row(activity, R.string.setting_help).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        WebView web = help.findViewById(R.id.webView);
        // The help page loads its URL after setup, so the test waits for any load before checking
        // which URL it was.
        ShellTests.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

        // The expected URL is the test server's base URL followed by /help.
        assertEquals(ShellTests.server().baseUrl() + "/help", shadowOf(web).getLastLoadedUrl());
    }
}
