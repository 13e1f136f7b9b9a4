package com.welretra.radella;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;

import androidx.emoji.text.EmojiCompat;

import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.welretra.lib.notification.NotificationChannels;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.ui.ShellTests;

import app.qun.QunMemberCache;
import app.userinfo.UserInfoCache;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** What WelretraApplication.onCreate builds, as the screens then find it. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
    @Test
    public void startCreatesTheNotificationChannelsAndEmoji() {
        WelretraApplication app = (WelretraApplication) RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(NotificationChannels.CHAT_CHANNEL_ID));
        // the emoji views ask for it as they draw
        assertEquals(EmojiCompat.LOAD_STATE_SUCCEEDED, EmojiCompat.get().getLoadState());
    }

    @Test
    public void signedInUsersDatabaseReachesTheGroupCacheAndNamesComeFromTheServer() {
        Store.User me = ShellTests.signInGuest();
        Store.User other;
        synchronized (KitTestSupport.SERVER.store) {
            other = KitTestSupport.SERVER.store.newUser(3);
            other.nickname = "Start Nadia";
        }
        UserSessionManager session = UserSessionManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(me.id, session.getUserId());
        // the session opens the user's database; the application hands it to the group cache
        ShellTests.waitFor(() -> QunMemberCache.getInstance().currentUid == me.id);
        TestObserver<?> groups = QunMemberCache.getInstance().listCachedGroups().test();
        ShellTests.waitFor(() -> groups.valueCount() + groups.errorCount() > 0);
        groups.assertNoErrors();

        // the user info cache that the application built asks the server for an unknown user
        long id = other.id;
        UserInfoCache.getInstance().addListener((info, changed) -> { }, id);
        // (its batch waits for the clock to move on)
        app.network.api.SignedInApi.await(() -> "Start Nadia".equals(UserInfoCache.getInstance().getNickname(id)));
    }
}
