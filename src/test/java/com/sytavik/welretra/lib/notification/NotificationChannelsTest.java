/*
 * Creates the app's notification channels and checks that a chat message's channel follows the
 * user's beep and vibrate settings. There is one channel for each of the four combinations, and
 * the sound-and-vibration channel is used when there is no role.
 */
package com.sytavik.welretra.lib.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.app.NotificationManager;
import android.content.Context;

import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.repository.LatestUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class NotificationChannelsTest {

    /**
     * Builds a LatestUser from a role whose two message flags are set as given.
     */
    private static LatestUser user(boolean beep, boolean vibrate) {
        Role role = new Role();
        role.beepOnMessage = beep;
        role.vibrateOnMessage = vibrate;
        return new LatestUser(role);
    }

    @Test
    public void chatMessagesGoToTheChannelOfTheUsersSoundAndVibrationSettings() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationChannels.createChannels(context);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // createChannels registers five channels, two of which are checked below.
        assertEquals(5, manager.getNotificationChannels().size());
        // The silent channel has no sound set at all.
        assertNull(manager.getNotificationChannel(NotificationChannels.CHAT_CHANNEL_WITHOUT_SOUND_ID).getSound());
        // a pattern of no length: the phone stays still
        assertArrayEquals(new long[]{0}, manager.getNotificationChannel(NotificationChannels.CHAT_CHANNEL_WITHOUT_VIBRATOR_ID).getVibrationPattern());

        // Both flags set picks the default chat channel; turning one flag off picks the channel
        // without that feature, and turning both off picks the channel without either.
        assertEquals(NotificationChannels.CHAT_CHANNEL_ID, NotificationChannels.channelIdFor(user(true, true)));
        assertEquals(NotificationChannels.CHAT_CHANNEL_WITHOUT_SOUND_ID, NotificationChannels.channelIdFor(user(false, true)));
        assertEquals(NotificationChannels.CHAT_CHANNEL_WITHOUT_VIBRATOR_ID, NotificationChannels.channelIdFor(user(true, false)));
        assertEquals(NotificationChannels.CHAT_CHANNEL_WITHOUT_VIBRATOR_SOUND_ID, NotificationChannels.channelIdFor(user(false, false)));
        // nobody signed in: sound and vibration
        assertEquals(NotificationChannels.CHAT_CHANNEL_ID, NotificationChannels.channelIdFor(new LatestUser(null)));
    }
}
