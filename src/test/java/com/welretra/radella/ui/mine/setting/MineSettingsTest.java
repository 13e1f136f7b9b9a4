package com.welretra.radella.ui.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;
import com.welretra.radella.utils.PrefUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.locale.LocaleManager;
import stubs.server.Store;

/**
 * The other version's settings screens (ui/mine/setting) against the backend stand-in: each shows
 * the user's stored settings and sends a change back.
 */
@RunWith(RobolectricTestRunner.class)
public class MineSettingsTest {
    @BeforeClass
    public static void backend() {
        ShellTests.server();
    }

    /** The user's settings on the server, with one field set to a value the screens do not start with. */
    private static JsonObject serverSettings(Store.User me, String field, boolean value) {
        Store store = ShellTests.server().store;
        synchronized (store) {
            JsonObject settings = new JsonObject();
            settings.addProperty(field, value);
            store.v2Settings.put(me.id, settings);
            return settings;
        }
    }

    /** A flag as the server holds it: "1" or "0" as the app's JSON sends it, null before a save. */
    private static String stored(JsonObject settings, String field) {
        synchronized (ShellTests.server().store) {
            return settings.has(field) ? settings.get(field).getAsString() : null;
        }
    }

    private static <T extends android.app.Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void pushSwitchesShowTheStoredFlagsAndSaveAChange() {
        Store.User me = ShellTests.signInGuest();
        JsonObject settings = serverSettings(me, "opsMSGNotified", false);
        synchronized (ShellTests.server().store) {
            settings.addProperty("chatNotified", true);
        }
        PushSettingActivity activity = open(PushSettingActivity.class);
        SwitchCompat ops = activity.findViewById(R.id.switch_1);
        ShellTests.waitFor(() -> !ops.isChecked());

        SwitchCompat contacts = activity.findViewById(R.id.switch_4);
        assertTrue(contacts.isChecked());
        contacts.performClick();
        ShellTests.waitFor(() -> "0".equals(stored(settings, "contactNotified")));

        assertEquals("0", stored(settings, "opsMSGNotified"));
        assertEquals("1", stored(settings, "newChatNotified"));
        // the settings that this screen does not show stay as they were
        assertEquals("1", stored(settings, "chatNotified"));
    }

    @Test
    public void turningTheSoundOffSavesMuteOnTheServerAndThenOnTheDevice() {
        Store.User me = ShellTests.signInGuest();
        JsonObject settings = serverSettings(me, "vibrate", false);
        synchronized (ShellTests.server().store) {
            settings.addProperty("mute", false);
        }
        SettingNotificationActivity activity = open(SettingNotificationActivity.class);
        SwitchCompat vibrate = activity.findViewById(R.id.switch_4);
        ShellTests.waitFor(() -> !vibrate.isChecked());

        SwitchCompat sound = activity.findViewById(R.id.switch_3);
        assertTrue(sound.isChecked());
        sound.performClick();
        ShellTests.waitFor(() -> Boolean.TRUE.equals(PrefUtils.loadSetting().isMute()));
        assertEquals("1", stored(settings, "mute"));
        assertFalse(PrefUtils.loadSetting().isVibrate());
    }

    @Test
    public void autoplayWithoutWifiIsStoredOnTheServerAndTheDevice() {
        Store.User me = ShellTests.signInGuest();
        JsonObject settings = serverSettings(me, "autoPlayWhenNotUsingWifi", true);
        SettingVideoActivity activity = open(SettingVideoActivity.class);
        SwitchCompat autoplay = activity.findViewById(R.id.switch_auto_mobile);
        ShellTests.waitFor(autoplay::isChecked);

        autoplay.performClick();
        assertFalse(PrefUtils.getDefaultAutoPlay());
        ShellTests.waitFor(() -> "0".equals(stored(settings, "autoPlayWhenNotUsingWifi")));
    }

    @Test
    public void choosingArabicIsSavedThenAppliedAndTheHubCloses() throws Exception {
        Store.User me = ShellTests.signInGuest();
        JsonObject settings = serverSettings(me, "chatNotified", true);
        SettingActivity activity = open(SettingActivity.class);
        // the user picks a language once the hub holds their settings from the server
        java.lang.reflect.Field held = SettingActivity.class.getDeclaredField("setting");
        held.setAccessible(true);
        ShellTests.waitFor(() -> {
            try {
                return ((com.welretra.radella.model.bean.SettingBean) held.get(activity)).isChatNotified();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        activity.clickLanguage(null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(1), 1, 1);
        ShellTests.waitFor(activity::isFinishing);

        synchronized (ShellTests.server().store) {
            assertEquals("Arabic", settings.get("language").getAsString());
            assertEquals("1", settings.get("chatNotified").getAsString());
        }
        assertEquals(LocaleManager.ARABIC, LocaleManager.getSavedLanguage(activity));
    }

    @Test
    public void theHubShowsItsButtonsAndEachOpensItsScreen() {
        ShellTests.signInGuest();
        SettingActivity activity = open(SettingActivity.class);
        android.widget.Button push = com.welretra.radella.ui.post.FeedTestSupport.withText(
                activity.getWindow().getDecorView(), android.widget.Button.class, "Push setting");
        com.welretra.radella.AppTests.assertOnScreen(push);

        push.performClick();
        assertEquals(PushSettingActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
