package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonPrimitive;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;

/** Message settings: each switch is sent to the backend as a user change. */
@RunWith(RobolectricTestRunner.class)
public class MessageSettingActivityTest {
    @BeforeClass
    public static void backend() {
        ShellTests.server();
    }

    @Test
    public void showingTheChatCornerIsStoredAndAlsoAcceptsStrangersThenRefusingStrangersHidesIt() {
        Store.User me = ShellTests.signInGuest();
        MessageSettingActivity activity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();

        ShellTests.row(activity, R.string.setting_msge_show_chatplace).performClick();
        ShellTests.waitFor(() -> me.settings.containsKey("isshowchatcorner"));
        assertEquals(new JsonPrimitive(true), me.settings.get("isshowchatcorner"));
        assertEquals(new JsonPrimitive(true), me.settings.get("isreceivestrangeusersendmessage"));

        // the screen shows the user as the session last fetched it
        ShellTests.await(UserSessionManager.getInstance(activity).fetchUserInfo(activity, true, true));
        me.settings.clear();
        activity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        ShellTests.row(activity, R.string.accept_message_from_unknown_people).performClick();
        ShellTests.waitFor(() -> me.settings.containsKey("isreceivestrangeusersendmessage"));
        assertEquals(new JsonPrimitive(false), me.settings.get("isreceivestrangeusersendmessage"));
        assertEquals(new JsonPrimitive(false), me.settings.get("isshowchatcorner"));
    }
}
