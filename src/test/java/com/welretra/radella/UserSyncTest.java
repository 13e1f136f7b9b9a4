/*
 * Checks that a change to the signed-in user's record on the test server reaches the app's session
 * once a network-restored event is posted. The test signs a guest in through the main screen,
 * renames that user in the server store under its lock, posts NetworkEvent(true) on the default
 * EventBus, and polls until the session's current role carries the new nickname.
 */
package com.welretra.radella;

import com.hyphenate.chat.EMClient;
import com.sytavik.accountkit.KitTestSupport;
import com.sytavik.welretra.repository.UserSessionManager;

import core.infra.app.event.NetworkEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** The main screen fetches the signed-in user's record again when the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class UserSyncTest {
    @Test
    public void aChangeMadeOnTheServerIsTakenWhenTheNetworkReturns() throws Exception {
        AppTests.grantPermissions();
        if (EMClient.getInstance().getCurrentUser() != null) {
            EMClient.getInstance().logout(false);
        }
        Robolectric.buildActivity(WelretraActivity.class).setup();
        AppTests.waitForSignIn();
        UserSessionManager session = UserSessionManager.getInstance(RuntimeEnvironment.getApplication());
        synchronized (KitTestSupport.SERVER.store) {
            Store.User me = KitTestSupport.SERVER.store.user(session.getUserId());
            me.nickname = "Synced Rana";
        }

        // Posting the event on the bus is enough to make the main screen fetch the user again; no
        // connectivity change is made.
        EventBus.getDefault().post(new NetworkEvent(true));
        AppTests.waitFor(() -> "Synced Rana".equals(session.getCurrentUser().role.nickname));
    }
}
