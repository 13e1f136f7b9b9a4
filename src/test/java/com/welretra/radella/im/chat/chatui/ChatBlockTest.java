/*
 * Drives a one-to-one chat through its settings sheet and confirm dialog to block the other user,
 * then checks the fake server's store. The test signs in, creates a second user, opens
 * ChatActivity on a chat intent for that user, and waits out the screen's fast-click window before
 * tapping the settings button. Each tap that shows a fragment is followed by idling the main
 * looper, so the fragment exists before it is looked up by tag. The store is read only after the
 * success toast has appeared, so the assertion follows the completed request.
 */
package com.welretra.radella.im.chat.chatui;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.hyphenate.chat.EMConversation;
import com.sytavik.welretra.lib.ui.ConfirmDialog;
import com.welretra.radella.im.ImApp;
import com.welretra.radella.im.ImAppRunner;
import com.welretra.radella.im.R;
import com.welretra.radella.im.utils.FastClickUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** A one-to-one chat's settings block the other user through the app's block list (IMManager's UI provider). */
@RunWith(ImAppRunner.class)
public class ChatBlockTest {

    @Test
    public void theOtherUserIsBlockedFromTheChat() {
        long me = ImApp.signIn();
        long other;
        // Holding the store's monitor keeps this change from interleaving with the requests the
        // fake server handles while the test runs.
        synchronized (ImAppRunner.SERVER.store) {
            other = ImAppRunner.SERVER.store.newUser(1).id;
        }
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ChatActivityTest.chatIntent(other, EMConversation.EMConversationType.Chat)).setup().get();

        // the screen drops a tap within 500 ms (of real time) of the JVM's last one: this tap comes 600 ms after it
        FastClickUtils.isFastClick();
        long lastTap = System.currentTimeMillis();
        // 600 ms leaves a 100 ms margin over the 500 ms window, so the settings tap is not
        // dropped.
        ImApp.waitFor(() -> System.currentTimeMillis() - lastTap > 600);
        chat.findViewById(R.id.setting).performClick();
        // Idling runs the posted fragment transaction; without it the lookup by tag below finds
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is shown under the activity's simple class name as its tag.
        DialogFragment sheet = (DialogFragment) chat.getSupportFragmentManager()
                .findFragmentByTag(ChatActivity.class.getSimpleName());
        sheet.getView().findViewById(R.id.block).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog confirm = (ConfirmDialog) chat.getSupportFragmentManager()
                .findFragmentByTag(ConfirmDialog.class.getSimpleName());
        // The confirm dialog is found the same way, under its own simple class name.
        confirm.getDialog().findViewById(R.id.ok).performClick();

        // The toast is the visible sign that the block finished, so the test waits on it rather
        // than on a fixed time.
        ImApp.waitFor(() -> chat.getString(R.string.im_add_block_success).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (ImAppRunner.SERVER.store) {
            // After a successful block, the signed-in user's record lists the other user's id.
            assertTrue(ImAppRunner.SERVER.store.users.get(me).blocked.contains(other));
        }
    }
}
