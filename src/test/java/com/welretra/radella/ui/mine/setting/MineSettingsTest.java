/*
 * Exercises the settings hub and its push, notification and video screens against the server's
 * per-user v2Settings JSON. Helpers seed that JSON, read flags back as strings under the store's
 * lock, open screens and check each switch's label. The single-screen tests seed a field, wait
 * until the switch reflects it, flip a switch, and poll until the new flag is stored; for sound
 * and autoplay they also check the device. The last test opens each screen from the hub in turn,
 * then picks a language twice and checks that the earlier changes survive each save.
 */
package com.welretra.radella.ui.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.model.bean.SettingBean;
import com.welretra.radella.ui.ShellTests;
import com.welretra.radella.ui.post.FeedTestSupport;
import com.welretra.radella.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import app.locale.LocaleManager;
import stubs.server.Store;

/**
 * The other version's settings screens (ui/mine/setting) against the backend stand-in: each shows
 * the user's stored settings and sends a change back.
 */
@RunWith(RobolectricTestRunner.class)
public class MineSettingsTest {
    /** The user's settings on the server, with one field set to a value the screens do not start with. */
    private static JsonObject serverSettings(Store.User me, String field, boolean value) {
        Store store = ShellTests.server().store;
        synchronized (store) {
            // A new object replaces any settings the user had. Callers keep the returned reference
            // and read saves from it later, so the server must write into this same object.
            JsonObject settings = new JsonObject();
            settings.addProperty(field, value);
            store.v2Settings.put(me.id, settings);
            return settings;
        }
    }

    /** A flag as the server holds it: "1" or "0" as the app's JSON sends it, null before a save. */
    private static String stored(JsonObject settings, String field) {
        synchronized (ShellTests.server().store) {
            // Gson's getAsString turns a seeded JSON boolean true into "true". An assertion of "1"
            // on a seeded field therefore holds only after the app has written it.
            return settings.has(field) ? settings.get(field).getAsString() : null;
        }
    }

    private static <T extends android.app.Activity> T open(Class<T> screen) {
        // setup() moves the activity to resumed before returning.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** A switch of the screen, shown with the words of the setting it is bound to. */
    private static SwitchCompat labelled(android.app.Activity screen, int id, int words) {
        SwitchCompat view = screen.findViewById(id);
        AppTests.assertOnScreen(view);
        // The label is compared with the string resource, so a switch bound to the wrong row fails
        // here.
        assertEquals(screen.getString(words), view.getText().toString());
        return view;
    }

    @Test
    public void pushSwitchesShowTheStoredFlagsAndSaveAChange() {
        Store.User me = ShellTests.signInGuest();
        JsonObject settings = serverSettings(me, "opsMSGNotified", false);
        synchronized (ShellTests.server().store) {
            settings.addProperty("chatNotified", true);
        }
        PushSettingActivity activity = open(PushSettingActivity.class);
        SwitchCompat ops = labelled(activity, R.id.switch_1, R.string.push_ops_messages);
        // Waiting for switch_1 to turn off shows that the server's answer has been applied before
        // any click is made.
        ShellTests.waitFor(() -> !ops.isChecked());
        labelled(activity, R.id.switch_2, R.string.push_random_people);
        labelled(activity, R.id.switch_3, R.string.push_new_chats);
        labelled(activity, R.id.switch_5, R.string.push_new_posts);

        SwitchCompat contacts = labelled(activity, R.id.switch_4, R.string.contacts);
        // Contacts starts checked although it is not in the seed; one click turns it off.
        assertTrue(contacts.isChecked());
        contacts.performClick();
        ShellTests.waitFor(() -> "0".equals(stored(settings, "contactNotified")));

        // After the contacts save, the seeded false reads as "0" and the unseeded newChatNotified
        // as "1", so the save also carries the screen's other flags.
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
        SwitchCompat vibrate = labelled(activity, R.id.switch_4, R.string.notification_vibrate);
        // The seeded vibrate=false unchecking the switch shows that the server's settings arrived.
        ShellTests.waitFor(() -> !vibrate.isChecked());
        labelled(activity, R.id.switch_1, R.string.notificationchannel_name_chat);
        labelled(activity, R.id.switch_2, R.string.user_posts_posts);

        SwitchCompat sound = labelled(activity, R.id.switch_3, R.string.notification_sound);
        assertTrue(sound.isChecked());
        sound.performClick();
        // The device flag is polled, and the server flag is then asserted without waiting, so the
        // server copy must already hold mute by the time the device does.
        ShellTests.waitFor(() -> Boolean.TRUE.equals(PrefUtils.loadSetting().isMute()));
        assertEquals("1", stored(settings, "mute"));
        // Vibrate on the device stays false, matching the seeded server value, after only the
        // sound switch changed.
        assertFalse(PrefUtils.loadSetting().isVibrate());
    }

    @Test
    public void turningChatNotificationsOffIsSavedAtOnce() {
        Store.User me = ShellTests.signInGuest();
        JsonObject settings = serverSettings(me, "chatNotified", true);
        SettingNotificationActivity activity = open(SettingNotificationActivity.class);
        SwitchCompat chat = labelled(activity, R.id.switch_1, R.string.notificationchannel_name_chat);
        // Chat is seeded true; waiting for the checked switch ensures the click acts on loaded
        // settings.
        ShellTests.waitFor(chat::isChecked);
        chat.performClick();
        ShellTests.waitFor(() -> "0".equals(stored(settings, "chatNotified")));
    }

    @Test
    public void autoplayWithoutWifiIsStoredOnTheServerAndTheDevice() {
        Store.User me = ShellTests.signInGuest();
        JsonObject settings = serverSettings(me, "autoPlayWhenNotUsingWifi", true);
        SettingVideoActivity activity = open(SettingVideoActivity.class);
        SwitchCompat autoplay = labelled(activity, R.id.switch_auto_mobile, R.string.auto_play_on_mobile_data);
        ShellTests.waitFor(autoplay::isChecked);

        autoplay.performClick();
        // The device default is read right after the click with no wait, so it has to change
        // within the click. The server copy is then polled.
        assertFalse(PrefUtils.getDefaultAutoPlay());
        ShellTests.waitFor(() -> "0".equals(stored(settings, "autoPlayWhenNotUsingWifi")));
    }

    /**
     * Taps the hub's button with these words, opens the screen it starts and waits until that shows
     * the user's settings from the server (its switches save from then on).
     */
    private static <T extends android.app.Activity> T openFrom(SettingActivity hub, String words, Class<T> screen,
            java.util.function.Function<T, SettingBean> shown) {
        Button button = FeedTestSupport.withText(hub.getWindow().getDecorView(), Button.class, words);
        AppTests.assertOnScreen(button);
        button.performClick();
        // getNextStartedActivity only returns the recorded intent; the screen is then built from
        // it by hand.
        Intent started = Shadows.shadowOf(hub).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T opened;
        SettingBean before;
        // the server answers once the screen shows what it holds before the answer
        synchronized (ShellTests.server().store) {
            opened = Robolectric.buildActivity(screen, started).setup().get();
            before = shown.apply(opened);
        }
        // != compares references, so this waits for a different SettingBean object from the
        // server's answer, not for different values.
        ShellTests.waitFor(() -> shown.apply(opened) != before);
        return opened;
    }

    /** Picks a language in the hub's dialog (0 English, 1 Arabic): it is saved and applied, and the hub closes. */
    private static void pickLanguage(SettingActivity hub, int position, String language, JsonObject settings) {
        Button button = FeedTestSupport.withText(hub.getWindow().getDecorView(), Button.class, "Language");
        AppTests.assertOnScreen(button);
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(position), position, position);
        ShellTests.waitFor(hub::isFinishing);
        // Position 0 must map to English and any other position used here to Arabic.
        assertEquals(position == 0 ? LocaleManager.ENGLISH : LocaleManager.ARABIC, LocaleManager.getSavedLanguage(hub));
        assertEquals(language, stored(settings, "language"));
        // the changes made on the push, notification and video screens before the pick stay
        assertEquals("0", stored(settings, "opsMSGNotified"));
        assertEquals("0", stored(settings, "newChatNotified"));
        assertEquals("1", stored(settings, "mute"));
        assertEquals("0", stored(settings, "vibrate"));
        // autoPlayWhenNotUsingWifi is expected as "1" because the video switch was flipped from
        // the new user's setting.
        assertEquals("1", stored(settings, "autoPlayWhenNotUsingWifi"));
    }

    @Test
    public void aLanguagePickKeepsThePushNotificationAndVideoChangesMadeBeforeIt() {
        Store.User me = ShellTests.signInGuest();
        SettingActivity hub = open(SettingActivity.class);

        PushSettingActivity push = openFrom(hub, "Push setting", PushSettingActivity.class, screen -> screen.binding.getSetting());
        // the new user's settings as the server made them at the first request
        JsonObject settings;
        synchronized (ShellTests.server().store) {
            // The settings object is read only after the push screen has loaded, since the server
            // creates it at the first request.
            settings = ShellTests.server().store.v2Settings.get(me.id);
        }
        // switch1 maps to opsMSGNotified and switch3 to newChatNotified in the stored JSON.
        push.binding.switch1.performClick();
        ShellTests.waitFor(() -> "0".equals(stored(settings, "opsMSGNotified")));
        push.binding.switch3.performClick();
        ShellTests.waitFor(() -> "0".equals(stored(settings, "newChatNotified")));
        push.finish();

        SettingNotificationActivity notification = openFrom(hub, "Notification", SettingNotificationActivity.class,
                screen -> screen.binding.getSetting());
        // switch3 stores mute as "1", while switch4 stores vibrate as "0".
        notification.binding.switch3.performClick();
        ShellTests.waitFor(() -> "1".equals(stored(settings, "mute")));
        notification.binding.switch4.performClick();
        ShellTests.waitFor(() -> "0".equals(stored(settings, "vibrate")));
        notification.finish();

        SettingVideoActivity video = openFrom(hub, "Videos", SettingVideoActivity.class, screen -> screen.binding.getSetting());
        video.binding.switchAutoMobile.performClick();
        ShellTests.waitFor(() -> "1".equals(stored(settings, "autoPlayWhenNotUsingWifi")));
        video.finish();

        pickLanguage(hub, 1, "Arabic", settings);
        // The Arabic pick finishes the hub, so the English pick uses a newly opened hub. Both
        // checks read the same settings object.
        pickLanguage(open(SettingActivity.class), 0, "English", settings);
    }
}
