/*
 * Drives a push message through MyGcmListenerService by starting it with an intent whose extras
 * carry the message fields. The test then checks the stored notice record, the single posted
 * notification and that notification's tap intent. Finally it opens the profile screen and expects
 * the notification cancelled and the record's avatar refreshed from the server's user. The push
 * carries the old avatar and the server holds the new one, so the final wait passes only once the
 * profile has updated the record.
 */
package com.welretra.radella.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.model.db.NotificationRecord;
import com.welretra.radella.model.db.NotificationRecordStore;
import com.welretra.radella.ui.mine.UserPostsActivity;
import com.welretra.radella.ui.post.FeedTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.server.Store;

/**
 * A "do you know" push about a user: the notice is kept and shown, and its tap leads through the
 * start screen to that user's profile; the profile, once open, clears the notification and brings
 * the notice's avatar up to date.
 */
@RunWith(ImAppRunner.class)
public class MyGcmListenerServiceTest {

    @Test
    public void aPushAboutAUserIsShownAndItsProfileClearsIt() {
        Store.User me = FeedTestSupport.signIn();
        Store.User user;
        // The server's store is locked while the user is built, so the app's request threads never
        // read a half-made user.
        synchronized (FeedTestSupport.server().store) {
            user = FeedTestSupport.server().store.newUser(0);
            user.nickname = "Paulo";
            user.avatar = "/files/paulo-new.png";
        }
        String id = String.valueOf(user.id);
        // as the push stand-in delivers it: the message data as the start intent's extras
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MyGcmListenerService.class)
                .putExtra("from", "/topics/global").putExtra("type", "40").putExtra("content", "Paulo")
                .putExtra("targetId", String.valueOf(me.id)).putExtra("sourceId", id).putExtra("objectId", id)
                .putExtra("sourceAvatar", "/files/paulo-old.png");
        // startCommand(0, 1) delivers the intent as the first start after create, with flags 0 and
        // start id 1.
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);

        NotificationRecord notice = NotificationRecordStore.findByUserId(id);
        assertEquals("/files/paulo-old.png", notice.getAvatarUrl());
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        // The tap's PendingIntent is unwrapped to the intent it was saved with. That intent
        // carries the real destination class in key_intent_class and router set to true, rather
        // than naming the profile directly.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(UserPostsActivity.class, tap.getSerializableExtra("key_intent_class"));
        assertEquals(id, tap.getStringExtra("id"));
        assertTrue(tap.getBooleanExtra("router", false));

        Intent profile = new Intent(RuntimeEnvironment.getApplication(), UserPostsActivity.class).putExtra("id", id);
        Robolectric.buildActivity(UserPostsActivity.class, profile).setup();
        // Cancellation is asserted straight after setup, so it must happen during the screen's
        // start. The avatar change is awaited instead, since it depends on data fetched from the
        // server.
        assertEquals(0, notifications.size());
        FeedTestSupport.waitFor(() -> "/files/paulo-new.png".equals(NotificationRecordStore.findByUserId(id).getAvatarUrl()));
    }
}
