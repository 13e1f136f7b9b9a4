/*
 * Opens the notification settings for a signed-in guest and taps the content-reminder row once the
 * list exists. It then checks that the server stored the mutecontentreminder key as true.
 */
package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonPrimitive;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Store;

/** Notification settings: a reminder switched off is stored on the backend as muted. */
@RunWith(RobolectricTestRunner.class)
public class RemoteNotificationSettingActivityTest {
    @Test
    public void switchingTheContentReminderOffMutesItOnTheBackend() {
        Store.User me = ShellTests.signInGuest();
        RemoteNotificationSettingActivity activity =
                Robolectric.buildActivity(RemoteNotificationSettingActivity.class).setup().get();
        // The list and its adapter may be set after setup, so the test waits for both before
        // looking up a row to tap.
        ShellTests.waitFor(() -> activity.findViewById(R.id.recyclerview) != null
                && ((androidx.recyclerview.widget.RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter() != null);

        ShellTests.row(activity, R.string.content_reminder).performClick();
        ShellTests.waitFor(() -> me.settings.containsKey("mutecontentreminder"));
        assertEquals(new JsonPrimitive(true), me.settings.get("mutecontentreminder"));
    }
}
