/*
 * Checks that the message-setting switches write their values to the signed-in user's settings on
 * the test server, and that the screen reacts to them. The first test shows that turning the chat
 * corner on also turns on messages from strangers, and that refusing strangers also turns the chat
 * corner off. The second test starts from empty settings. It shows the notification switch adding
 * and removing the voice row, and the voice and stranger switches staying checked. switchOf finds
 * a row's switch by its title, laying the list out tall enough that rows below a normal screen are
 * bound too.
 */
package com.welretra.radella.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonPrimitive;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.AppTests;
import com.welretra.radella.R;
import com.welretra.radella.ui.ShellTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Store;

/** Message settings: each switch is sent to the backend as a user change. */
@RunWith(RobolectricTestRunner.class)
public class MessageSettingActivityTest {
    @Test
    public void showingTheChatCornerIsStoredAndAlsoAcceptsStrangersThenRefusingStrangersHidesIt() {
        Store.User me = ShellTests.signInGuest();
        MessageSettingActivity activity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();

        // One tap on the chat-corner row must write both keys checked on the two asserts below.
        ShellTests.row(activity, R.string.setting_msge_show_chatplace).performClick();
        ShellTests.waitFor(() -> me.settings.containsKey("isshowchatcorner"));
        assertEquals(new JsonPrimitive(true), me.settings.get("isshowchatcorner"));
        assertEquals(new JsonPrimitive(true), me.settings.get("isreceivestrangeusersendmessage"));

        // the screen shows the user as the session last fetched it
        ShellTests.await(UserSessionManager.getInstance(activity).fetchUserInfo(activity, true, true));
        // Emptying the server's settings makes the next waitFor wait for a fresh write, rather
        // than match the keys already written by the first tap.
        me.settings.clear();
        activity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        ShellTests.row(activity, R.string.accept_message_from_unknown_people).performClick();
        ShellTests.waitFor(() -> me.settings.containsKey("isreceivestrangeusersendmessage"));
        // Refusing strangers writes false for both keys, so the chat corner does not stay on once
        // strangers are refused.
        assertEquals(new JsonPrimitive(false), me.settings.get("isreceivestrangeusersendmessage"));
        assertEquals(new JsonPrimitive(false), me.settings.get("isshowchatcorner"));
    }

    /** The switch of a row of the list, or null while the list has no such row. */
    private static ToggleButton switchOf(MessageSettingActivity activity, int titleRes) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // A 4000-pixel-tall exact measure makes the list bind more rows than a phone-sized screen
        // would, so rows past that height can be searched too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            // Rows are matched by comparing the text of their R.id.text view with the resolved
            // title string; a row without that view is skipped.
            if (text != null && activity.getString(titleRes).contentEquals(text.getText())) {
                return list.getChildAt(i).findViewById(R.id.switch_button);
            }
        }
        // Null means no bound row has the title, which the tests use to see that the voice row is
        // absent.
        return null;
    }

    @Test
    public void switchesStayAsSetAndNotificationsBringTheirRows() {
        Store.User me = ShellTests.signInGuest();
        // With the server's settings emptied and then fetched into the session, the screen opens
        // from a user with no stored settings, and at first it has no voice row.
        me.settings.clear();
        ShellTests.await(UserSessionManager.getInstance(RuntimeEnvironment.getApplication()).fetchUserInfo(RuntimeEnvironment.getApplication(), true, true));
        MessageSettingActivity activity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        assertNull(switchOf(activity, R.string.message_setting_voice));

        switchOf(activity, R.string.notify_when_message_arrived).performClick();
        // Turning notifications on brings the voice row into the list; waitFor polls until that
        // row is bound.
        ShellTests.waitFor(() -> switchOf(activity, R.string.message_setting_voice) != null);
        assertEquals(new JsonPrimitive(true), me.settings.get("isreceivenewmessagenotice"));
        assertTrue(switchOf(activity, R.string.notify_when_message_arrived).isChecked());
        AppTests.assertOnScreen(switchOf(activity, R.string.message_setting_vibrate));

        switchOf(activity, R.string.message_setting_voice).performClick();
        // This waits on the screen's own copy of the user, not the server's record, so the check
        // covers the screen's state after the change.
        ShellTests.waitFor(() -> activity.currentUser().beepOnMessage);
        assertTrue(switchOf(activity, R.string.message_setting_voice).isChecked());

        switchOf(activity, R.string.accept_message_from_unknown_people).performClick();
        ShellTests.waitFor(() -> activity.currentUser().allowStrangerMessage);
        assertTrue(switchOf(activity, R.string.accept_message_from_unknown_people).isChecked());

        switchOf(activity, R.string.notify_when_message_arrived).performClick();
        // Turning notifications off again removes the voice row.
        ShellTests.waitFor(() -> switchOf(activity, R.string.message_setting_voice) == null);
        assertFalse(switchOf(activity, R.string.notify_when_message_arrived).isChecked());
    }
}
