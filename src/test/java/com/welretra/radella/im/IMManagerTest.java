package com.welretra.radella.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.hyphenate.chat.EMClient;
import com.sytavik.welretra.repository.UserSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** IM login and logout follow the app's session (WelretraApplication's session listener). */
@RunWith(ImAppRunner.class)
public class IMManagerTest {

    @Test
    public void theAppSessionLogsInToImAndItsLogoutLogsOut() {
        long userId = ImApp.signIn();
        assertEquals(String.valueOf(userId), EMClient.getInstance().getCurrentUser());
        assertEquals(userId, IMManager.getInstance().getCurrentUserId());

        UserSessionManager.getInstance(RuntimeEnvironment.getApplication())
                .logout(RuntimeEnvironment.getApplication()).subscribe(r -> { }, e -> { });
        ImApp.waitFor(() -> EMClient.getInstance().getCurrentUser() == null);
        assertFalse(EMClient.getInstance().isConnected());
        assertNull(UserSessionManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentUser());
    }
}
